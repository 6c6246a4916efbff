/*
 * A total, held as text, and a list of service bill detail rows, both null until assigned.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ServiceQueryResult implements Serializable {

	private static final long serialVersionUID = -6353871532132723503L;
	public String total;
	public ArrayList<ServiceBillDetail> rows;

}
