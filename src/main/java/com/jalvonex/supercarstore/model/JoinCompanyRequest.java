/*
 * Serializable phone and password pair for a join-company request.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 注册展示 提交给后台的绑定信息
 */
public class JoinCompanyRequest implements Serializable{
    public String phone;
    public String password;
}
