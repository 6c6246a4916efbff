/*
 * Base request holding the start and max paging values, both 0 until assigned.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 请求基类
 * 
 */
public class BaseRequest implements Serializable {
	public int start;
	public int max;
}
