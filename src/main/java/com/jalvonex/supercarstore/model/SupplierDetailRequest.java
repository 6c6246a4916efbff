/*
 * Request naming, by id, the single supplier whose detail is wanted.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class SupplierDetailRequest implements Serializable {

	private static final long serialVersionUID = -2027217673494210642L;

	public String supplierId;
}
