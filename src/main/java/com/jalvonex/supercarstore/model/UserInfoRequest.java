/*
 * Serializable request with a single account id field.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class UserInfoRequest implements Serializable{
    /**
     * 云信账号，这里用手机号码
     */
    public String netEasyAccountId;
}
