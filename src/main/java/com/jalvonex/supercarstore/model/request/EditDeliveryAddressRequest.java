/*
 * Carries the receiver, phone, three area ids and the detail text of a delivery address as public
 * fields, each with a setter and no getter.
 */
package com.jalvonex.supercarstore.model.request;

import java.io.Serializable;

/**
 * Saves a delivery address: a new one without receiverAddressId, else the one with that id.
 */
public class EditDeliveryAddressRequest implements Serializable {
	public String receiverAddressId;
	public String receiverName;
	public String receiverPhone;
	/**
	 * Only ids are carried for the three areas; no area names are held here.
	 */
	public String provinceAreaId;
	public String cityAreaId;
	public String countryAreaId;
	/**
	 * The free-text part of the address below the county level; nothing here checks that it is
	 * set.
	 */
	public String detailAddress;

	public void setReceiverAddressId(String receiverAddressId) {
		this.receiverAddressId = receiverAddressId;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	public void setReceiverPhone(String receiverPhone) {
		this.receiverPhone = receiverPhone;
	}

	public void setProvinceAreaId(String provinceAreaId) {
		this.provinceAreaId = provinceAreaId;
	}

	public void setCityAreaId(String cityAreaId) {
		this.cityAreaId = cityAreaId;
	}

	public void setCountryAreaId(String countryAreaId) {
		this.countryAreaId = countryAreaId;
	}

	public void setDetailAddress(String detailAddress) {
		this.detailAddress = detailAddress;
	}
}
