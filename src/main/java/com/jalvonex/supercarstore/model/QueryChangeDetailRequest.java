/*
 * Request naming one member card bill by its id to fetch its change detail.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class QueryChangeDetailRequest implements Serializable {
	public String memberCardBillId;
}
