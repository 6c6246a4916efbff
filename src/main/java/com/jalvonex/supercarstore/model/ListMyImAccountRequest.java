/*
 * Serializable request for the user's IM accounts, carrying only a key.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/*
* 获取用户的IM信息列表（登陆使用）
* */
public class ListMyImAccountRequest implements Serializable{
    public String key;//查询的关键字  传空
}
