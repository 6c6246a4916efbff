/*
 * Group id, parent id, name and the list of member company ids for one company group.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class SaveOrUpdateCompanyGroupRequest implements Serializable{
	public String id;
	public String parentId;
	public String name;
	public List<String> companyIds;
}
