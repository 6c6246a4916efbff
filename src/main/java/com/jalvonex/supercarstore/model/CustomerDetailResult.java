/*
 * Full customer profile: contact channels, birthday, firm, job, address and remark as strings,
 * plus nested CustomerType, CustomerGender, CustomerRank and Promoter objects and a list of
 * CustomerContact entries; the list is not initialized and may be null.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class CustomerDetailResult implements Serializable {

    private static final long serialVersionUID = 4617729816719522295L;

    public String clientId;
    public String name;
    public String phone;
    public String qq;
    public String weiXin;
    public String telephone;
    public String birthday;
    public String firm;
    public String job;
    public String address;
    public String remark;
    public CustomerType type;
    public List<CustomerContact> contacts;
    public CustomerGender gender;
    public Promoter promoter;
    public CustomerRank rank;

}
