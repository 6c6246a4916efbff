/*
 * Serializable cloud category with its id, parent id, name and a list of SubCloudCategory
 * children.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class CloudCategory implements Serializable{

    public String cloudCategoryId;

    public String parentId;

    public String name;

    public List<SubCloudCategory> subCloudCategories;

}
