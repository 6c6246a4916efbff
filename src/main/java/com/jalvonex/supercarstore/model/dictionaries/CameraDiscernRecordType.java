package com.jalvonex.supercarstore.model.dictionaries;

/**
 * What a plate camera saw a car do: come into or leave the shop at the gate, drive onto or off a workplace.
 */
public enum CameraDiscernRecordType {
	ENTER_CAR_SHOP("进店", "0"),
	LEAVE_CAR_SHOP("离店", "1"),
	ENTER_WORKPLACE("上工位", "2"),
	LEAVE_WORKPLACE("下工位", "3");

	private final String desc;
	private final String value;

	CameraDiscernRecordType(String desc, String value) {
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
