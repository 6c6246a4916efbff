/*
 * Request identifying a car and a bill, both by string id.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class QueryCarDetectionAndBaoYangRequest implements Serializable {
	public String carId;
	public String billId;
}
