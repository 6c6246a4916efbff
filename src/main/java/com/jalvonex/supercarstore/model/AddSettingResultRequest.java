/*
 * Wraps one inventory setting, created empty so callers can fill it directly.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class AddSettingResultRequest implements Serializable {
	private static final long serialVersionUID = -4123338591896388473L;
	public AddSettingRequest inventorySettingModel = new AddSettingRequest();
}
