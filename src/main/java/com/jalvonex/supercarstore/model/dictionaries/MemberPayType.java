package com.jalvonex.supercarstore.model.dictionaries;

/**
 * What a member payment pays for: a new card, or a recharge (or renewal) of an existing one. The
 * pay screen gets the value and hands it back to the screen that opened it.
 */
public enum MemberPayType {
	NEW_CARD("开卡", "0"),
	RECHARGE("充值", "1");

	private final String desc;
	private final String value;

	MemberPayType(String desc, String value) {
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
