package com.jalvonex.supercarstore.model.request;

import java.io.Serializable;

/**
 * Asks for the area ids of a located city and district by their names.
 */
public class AddressIdRequest implements Serializable {
	public String cityAreaName;
	public String countryAreaName;

	public void setCityAreaName(String cityAreaName) {
		this.cityAreaName = cityAreaName;
	}

	public void setCountryAreaName(String countryAreaName) {
		this.countryAreaName = countryAreaName;
	}
}
