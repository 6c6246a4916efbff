package com.jalvonex.supercarstore.model;

/**
 * An option of a dictionary: the text shown (desc) and the code sent (value).
 */
public class State extends BaseState implements DialogListItem {
	public boolean isCheck;
	public String lakalaPayType;

	public State() {
	}

	public State(String value, String desc) {
		super(desc, value);
	}

	public String getDesc() {
		return desc;
	}

	public String getValue() {
		return value;
	}
}
