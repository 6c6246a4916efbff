/*
 * Store sign-up request: company name, address and position, the registrant's real name, phone and
 * password, a referee's phone and a regId string.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class RegisterRequest implements Serializable {

	/**
	 *公司名称
	 */
	public String companyName;
	/**
	 * 用户名字
	 */
	public String realName;

	/**
	 *公司地址
	 */
	public String address;

	/**
	 *推荐人手机号
	 */
	public String refereePhone;

	/**
	 *用户手机
	 */
	public String phone;

	/**
	 *用户id
	 */
	public String regId;

	/**
	 * 密码
	 */
	public String password;
	/**
	 * 商家注册信息位置
	 */
	public Position position;
}
