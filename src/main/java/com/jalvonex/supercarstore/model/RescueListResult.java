/*
 * A page of RescueDetail rows, with the total carried as a String.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class RescueListResult implements Serializable {
	public List<RescueDetail> rows;
	public String total;
}
