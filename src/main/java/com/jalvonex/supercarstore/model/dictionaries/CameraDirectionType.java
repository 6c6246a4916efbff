package com.jalvonex.supercarstore.model.dictionaries;

/**
 * Which way a plate camera looks: out of the shop or into it.
 */
public enum CameraDirectionType {
	OUTSIDE("朝外", "0"),
	INSIDE("朝内", "1");

	private final String desc;
	private final String value;

	CameraDirectionType(String desc, String value) {
		this.desc = desc;
		this.value = value;
	}

	public String getDesc() {
		return desc;
	}

	public String getValue() {
		return value;
	}
}
