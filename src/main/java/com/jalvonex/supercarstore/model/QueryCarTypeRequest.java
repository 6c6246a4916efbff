/*
 * Request for the car types belonging to the brand whose id it carries.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class QueryCarTypeRequest implements Serializable {
	public String brandId;
}
