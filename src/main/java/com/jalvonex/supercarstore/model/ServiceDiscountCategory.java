/*
 * Serializable holder that carries a list of service categories together with a flag marking the
 * whole set as modified.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ServiceDiscountCategory implements Serializable{
	private static final long serialVersionUID = 8835428090661068272L;

	public ArrayList<ServiceCategory> serviceDiscountCategoryList;

	public boolean isModify;
}
