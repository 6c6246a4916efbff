/*
 * Serializable holder for one push registration identifier, kept as a string.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class PushInfo implements Serializable {
	/**
	 * 友盟的唯一参数
	 */
	public String regId;
}
