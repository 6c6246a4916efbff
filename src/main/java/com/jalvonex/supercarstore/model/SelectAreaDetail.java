/*
 * Holds an id and a name for each of three area levels, province, city and county. Each value is
 * set and read on its own through its own setter and getter.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * The province, city and county picked for a delivery address.
 */
public class SelectAreaDetail implements Serializable {
	/**
	 * The pairs are set independently, so nothing here keeps an id and its name in step or checks
	 * that the city lies in the province.
	 */
	private String provinceAreaId;
	private String provinceAreaName;
	private String cityAreaId;
	private String cityAreaName;
	private String countryAreaId;
	/**
	 * Any field left unset stays null.
	 */
	private String countryAreaName;

	public String getProvinceAreaId() {
		return provinceAreaId;
	}

	public void setProvinceAreaId(String provinceAreaId) {
		this.provinceAreaId = provinceAreaId;
	}

	public String getProvinceAreaName() {
		return provinceAreaName;
	}

	public void setProvinceAreaName(String provinceAreaName) {
		this.provinceAreaName = provinceAreaName;
	}

	public String getCityAreaId() {
		return cityAreaId;
	}

	public void setCityAreaId(String cityAreaId) {
		this.cityAreaId = cityAreaId;
	}

	public String getCityAreaName() {
		return cityAreaName;
	}

	public void setCityAreaName(String cityAreaName) {
		this.cityAreaName = cityAreaName;
	}

	public String getCountryAreaId() {
		return countryAreaId;
	}

	public void setCountryAreaId(String countryAreaId) {
		this.countryAreaId = countryAreaId;
	}

	public String getCountryAreaName() {
		return countryAreaName;
	}

	public void setCountryAreaName(String countryAreaName) {
		this.countryAreaName = countryAreaName;
	}
}
