/*
 * Carries the clientId for the binding request.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 绑定客户
 * 
 */
public class BindClientWechatRequest implements Serializable {
	public String clientId;
}
