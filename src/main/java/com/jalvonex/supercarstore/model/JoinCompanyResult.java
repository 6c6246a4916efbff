/*
 * Serializable result holding the account user id for a join.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 后台返回的绑定数据
 */
public class JoinCompanyResult implements Serializable{
    public String accountUserId;
}
