/*
 * Role with its codes as a List of strings, whereas SaveOrUpdateRoleRequest sends codes and
 * companyIds each as a single string.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class RoleDetail implements Serializable{
	public String roleId;
	public String roleName;
	public List<String> codes;
	public String companyIds;
	public boolean isBelongToCentralCompany;
	public boolean isSelect;
	public boolean isShareAll;
	public boolean isSuperManager;
	public String shareCompanyNum;
}
