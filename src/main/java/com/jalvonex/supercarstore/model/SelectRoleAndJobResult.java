/*
 * Pairs the role and job lists, both null until assigned.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class SelectRoleAndJobResult implements Serializable {
	public List<Role> roles;//选择的角色
	public List<Job> jobs;//选择的工种
}
