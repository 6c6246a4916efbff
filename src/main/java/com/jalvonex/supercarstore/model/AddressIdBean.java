package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * The province, city and county area ids and names that the server matched to a located city and district.
 */
public class AddressIdBean implements Serializable {
	public String provinceAreaId;
	public String provinceAreaName;
	public String cityAreaId;
	public String cityAreaName;
	public String countryAreaId;
	public String countryAreaName;

	public String getProvinceAreaId() {
		return provinceAreaId;
	}

	public String getProvinceAreaName() {
		return provinceAreaName;
	}

	public String getCityAreaId() {
		return cityAreaId;
	}

	public String getCityAreaName() {
		return cityAreaName;
	}

	public String getCountryAreaId() {
		return countryAreaId;
	}

	public String getCountryAreaName() {
		return countryAreaName;
	}
}
