/*
 * Carries the id of the company to switch to.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class SwitchCompanyRequest implements Serializable {
	
	public String companyId;
}
