/*
 * Role save request in which codes and companyIds are each a single string, unlike the codes list
 * in RoleDetail.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class SaveOrUpdateRoleRequest implements Serializable{
	public String roleId;
	public String roleName;
	public String codes;
	public boolean isShareAll;
	public String companyIds;
}
