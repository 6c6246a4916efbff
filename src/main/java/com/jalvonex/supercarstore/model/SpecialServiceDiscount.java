/*
 * Serializable wrapper around the list of service bill details held as special services.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.ArrayList;

public class SpecialServiceDiscount implements Serializable{
	private static final long serialVersionUID = 7749747162942562061L;

	public ArrayList<ServiceBillDetail> specialServiceList;
}
