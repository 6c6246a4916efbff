/*
 * Request to add a prospective car together with the contact's name and phone, the plate and the
 * type.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 意向车辆添加请求信息
 * 
 */
public class BillCarAddRequest implements Serializable {
	private static final long serialVersionUID = 2601227207890739537L;
	public String name;
	public String phone;
	public String carNumber;
	public String type;
	public String uniqueId;// 登录用户信息
}
