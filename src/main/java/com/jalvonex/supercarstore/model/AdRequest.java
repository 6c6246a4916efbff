/*
 * Request that carries only the source type used to fetch advertisements.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class AdRequest implements Serializable {
	public String sourceType;// 广告来源类型
}
