/*
 * Client id whose bound cars are listed.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 与客户绑定的车辆列表
 * 
 */
public class BindedListCarRequest implements Serializable{
	private static final long serialVersionUID = 1346764885232466799L;
	public String clientId;

}
