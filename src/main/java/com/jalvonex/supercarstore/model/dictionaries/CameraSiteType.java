package com.jalvonex.supercarstore.model.dictionaries;

/**
 * Where a plate camera is mounted: at the shop gate or over a workplace.
 */
public enum CameraSiteType {
	GATE("门口", "0"),
	WORKPLACE("工位", "1");

	private final String desc;
	private final String value;

	CameraSiteType(String desc, String value) {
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
