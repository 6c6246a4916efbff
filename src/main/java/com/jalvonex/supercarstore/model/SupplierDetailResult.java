/*
 * Result holding account ids, contact ids and the edited supplier; all three are created up front,
 * so they can be filled without null checks unless replaced.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SupplierDetailResult implements Serializable {
	private static final long serialVersionUID = -7847531801525600064L;
	public List<String> accountIds = new ArrayList<String>();
	public List<String> contactIds = new ArrayList<String>();
	public EditSupplierResult supplier = new EditSupplierResult();
}
