/*
 * Department entry that links to its parent through parentId.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class SubDepartment implements Serializable {

	/**
	 * 部门id
	 */
	public String id;
	/**
	 * 部门名称
	 */
	public String name;
	/**
	 * 部门父id
	 */
	public String parentId;

}
