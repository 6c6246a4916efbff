/*
 * Request naming one dealer by its id to fetch that dealer's information.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class QueryDealerRequest implements Serializable {
	/**
	 * 拓展商id
	 */
	public String dealerId;
}
