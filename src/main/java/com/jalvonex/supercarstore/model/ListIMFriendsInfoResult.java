/*
 * Serializable IM friend list split into company, colleague and supplier ImAccountInfo entries.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

//获取IM好友列表
public class ListIMFriendsInfoResult implements Serializable{
    public ImAccountInfo companyAccount;//企业号
    public ImAccountInfo colleagues;//同事号
    public ImAccountInfo supplierAccount;//供应商号
}
