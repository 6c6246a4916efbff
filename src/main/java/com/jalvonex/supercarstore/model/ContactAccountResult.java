/*
 * Account profile for a contact: name, phone, head icon and the netEasyAccountId, all strings.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 服务顾问账户信息
 * 
 * 
 */
public class ContactAccountResult implements Serializable {

    public String name;
    public String phone;
    public String headicon;
    public String netEasyAccountId;// 账户id

}
