package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * status is a primitive int, so an absent value reads as 0, which matches neither code in the note
 * below.
 */
public class SmsCodeResult implements Serializable {
	/**
	 * 1.成功 2.失败	 而后为了区分 captcha_wrong loginname_pwd_wrong 增加的
	 */
	public int status;
	/** 返回信息 */
	public String detail;
}
