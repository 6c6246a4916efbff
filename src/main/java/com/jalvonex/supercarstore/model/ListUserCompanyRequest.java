/*
 * Serializable query for the companies of one account user, filtered by membership state.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 查询用户所在的企业列表
 */
public class ListUserCompanyRequest implements Serializable{
    public String userState;//用户状态，NORMAL：已加入，INVITED：待接受加入，INACTIVE:失效
    public String accountUserId;//用户账户主键
}
