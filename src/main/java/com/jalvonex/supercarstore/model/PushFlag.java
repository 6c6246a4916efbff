package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * type is an int, so an unset flag reads as 0, the not open state.
 */
public class PushFlag implements Serializable {
	/**
	 * 0: not open
	 * 1: open all
	 * 2：open part
	 */
	public int type;
	/**
	 * 当前版本(即最新的)
	 */
	public String version;
}
