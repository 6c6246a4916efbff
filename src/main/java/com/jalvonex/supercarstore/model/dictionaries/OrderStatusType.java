package com.jalvonex.supercarstore.model.dictionaries;

/**
 * The states of an online-payment order (billStatus). ALL is the list filter that asks for every
 * state; it is never sent.
 */
public enum OrderStatusType {
	ALL("全部", "-1"),
	UNPAID("待付款", "0"),
	PAID("已付款", "1"),
	CANCEL("已取消", "2");

	private final String desc;
	private final String value;

	OrderStatusType(String desc, String value) {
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
