/*
 * Supplier query carrying a CloudData object and a company name filter.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class QuerySupplierRequest implements Serializable {
	public CloudData cloudData;
	public String companyName;
}
