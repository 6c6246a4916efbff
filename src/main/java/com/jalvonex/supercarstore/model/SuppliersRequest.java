/*
 * Supplier search: a key plus start and max ints, both 0 when unset.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class SuppliersRequest implements Serializable {

	private static final long serialVersionUID = -3469699341797942618L;
	public String key;
	public int start;
	public int max;

}
