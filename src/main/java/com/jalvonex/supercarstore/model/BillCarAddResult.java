/*
 * Ids returned for the car and for the contact after a prospective car is added.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 意向车辆添加返回信息
 * 
 */
public class BillCarAddResult implements Serializable {
	private static final long serialVersionUID = 5520892420306728665L;
	public String carId;
	public String contactId;
}
