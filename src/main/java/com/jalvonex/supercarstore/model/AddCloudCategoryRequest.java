/*
 * Request that holds only the cloud category type to add.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class AddCloudCategoryRequest implements Serializable{
    public String cloudCategoryType;
}
