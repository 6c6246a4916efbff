/*
 * A role id and name with an isSelected flag; the serialVersionUID is fixed explicitly for stable
 * serialization.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class Role implements Serializable{
	private static final long serialVersionUID = -3206441754193312463L;
	public String roleId;
	public String name;
	public boolean isSelected;
}
