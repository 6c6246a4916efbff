/*
 * A total kept as text, plus the Supplier rows.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class SupplierResult implements Serializable {
	private static final long serialVersionUID = 7216804491291462334L;

	public String total;
	public List<Supplier> rows;
}
