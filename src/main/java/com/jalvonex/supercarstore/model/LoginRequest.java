/*
 * Login payload that adds phone, password and SMS code to the inherited device details.
 */
package com.jalvonex.supercarstore.model;

/**
 * 登录时提交的数据
 */
public class LoginRequest extends LoginBasicInfo {
    private static final long serialVersionUID = -7087119574828963095L;
    public String phone;
    public String password;
    public String smsCode;
}
