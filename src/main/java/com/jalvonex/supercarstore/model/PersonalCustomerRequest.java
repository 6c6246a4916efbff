/*
 * Describes a personal customer. It holds type and gender codes as strings, the name, a main phone
 * plus a list of CustomerContact entries, the rank, address, social ids, job, birthday, employer,
 * remark, client id and the promoter id. Every field is a string or a list, so empty or null
 * values pass through unchecked here.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class PersonalCustomerRequest implements Serializable {
    private static final long serialVersionUID = 3651852317733995853L;

    /**
     * 类型0自然人1非自然人
     */
    public String typeValue;
    /**
     * 客户名称
     */
    public String name;

    /**
     * 客户联系电话
     */
    public String phone;

    /**
     * 客户联系电话集合
     */
    public List<CustomerContact> contacts;
    /**
     * 0男1女
     */
    public String genderValue;
    /**
     * 级别ID
     */
    public String rankId;
    /**
     * 地址
     */
    public String address;
    /**
     * QQ
     */
    public String qq;
    /**
     * 微信
     */
    public String weiXin;
    /**
     * 职业
     */
    public String job;
    /**
     * 生日
     */
    public String birthday;
    /**
     * 单位
     */
    public String firm;
    /**
     * 备注
     */
    public String remark;
    /**
     * 用户ID
     */
    public String clientId;

    /**
     * 客户来源推广人ID
     */
    public String promoterId;
}
