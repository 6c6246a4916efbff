package com.jalvonex.supercarstore.model.request;

import java.io.Serializable;

/**
 * Asks for the default delivery address of a user.
 */
public class DefaultDeliveryAddressRequest implements Serializable {
	public String userId;

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
