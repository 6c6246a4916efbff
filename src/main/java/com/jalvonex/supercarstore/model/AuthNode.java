/*
 * Permission tree node with a name, a code and a selection flag; further nodes hang below it
 * through children, so one root can carry a whole tree.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

/**
 * 权限节点
 * 
 */
public class AuthNode implements Serializable {
	/**
	 * 名称
	 */
	public String name;
	/**
	 * 唯一标识
	 */
	public String code;
	/**
	 * 是否选中
	 */
	public boolean selected;
	public List<AuthNode> children;

}
