/*
 * One supplier contact; isPrimary marks the main one and defaults to false when not set.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class SupplierContact implements Serializable {
	private static final long serialVersionUID = -2337056623166095450L;

	public String contactId;
	public String job;
	public String contactName;
	public String phone;
	public boolean isPrimary;

}
