/*
 * Pairs a display description with its value.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 状态基类
 * 
 */
public class BaseState implements Serializable {
	public String desc;
	public String value;

	/**
	 * Leaves desc and value null, so an instance can be built empty and filled field by field.
	 */
	public BaseState() {

	}

	public BaseState(String desc, String value) {
		this.desc = desc;
		this.value = value;
	}

}
