package com.jalvonex.supercarstore.model.dictionaries;

/**
 * What a mall recommendation banner opens: a goods detail or a web link.
 */
public enum MallGoodsType {
	GOODS("1"),
	LINK("2");

	private final String value;

	MallGoodsType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
