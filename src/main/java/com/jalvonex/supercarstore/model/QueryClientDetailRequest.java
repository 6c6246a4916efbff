/*
 * Client lookup request by client id, a second id field or phone, with a company id to validate
 * against.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class QueryClientDetailRequest implements Serializable {

	/**
	 * 客户Id
	 */
	public String clientId;
	/**
	 * 客户Id
	 */
	public String id;
	/**
	 * 客户手机
	 */
	public String phone;

	public String validCompanyId;

}
