/*
 * Links a list of user ids to one role id; the serialVersionUID is fixed explicitly.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class RoleUsersRequest implements Serializable{
	
	private static final long serialVersionUID = -2583664540359466455L;
	public List<String> userIds;
	public String roleId;
}
