/*
 * A page of RemindingDetail rows, with the total count carried as a String.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class RemindingResult implements Serializable {
	public List<RemindingDetail> rows;
	public String total;
}
