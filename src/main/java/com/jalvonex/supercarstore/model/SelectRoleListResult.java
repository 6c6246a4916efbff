/*
 * Role details and role ids in two lists that both start empty and are filled separately.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelectRoleListResult implements Serializable {
	public List<RoleDetail> roleDetailList = new ArrayList<>();
	public List<String> roleIds = new ArrayList<>();
}
