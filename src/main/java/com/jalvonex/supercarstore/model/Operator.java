/*
 * The operator of an action: real name and login account id.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class Operator implements Serializable {

    public String realName;
    public String userId;// 登录账号
}
