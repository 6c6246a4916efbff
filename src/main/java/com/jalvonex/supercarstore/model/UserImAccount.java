package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 用户网易账号信息Model
 */
public class UserImAccount implements Serializable {
    //网易云信账号ID（电话号码）
    public String netEasyAccountId;
    //用户昵称（名称）
    public String name;
    //用户头像
    public String headicon;
    //用户手机号码
    public String phone;
}
