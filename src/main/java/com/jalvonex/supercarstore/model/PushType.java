/*
 * Serializable push message type descriptor: a sound flag, a type value and a description, all
 * strings.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class PushType implements Serializable {
	/**
	 * 是否语音播报
	 */
	public String sound;
	/**
	 * type值
	 */
	public String _type;
	/**
	 * 描述
	 */
	public String desc;

}
