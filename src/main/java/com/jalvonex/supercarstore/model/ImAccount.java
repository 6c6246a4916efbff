/*
 * Instant-messaging account of a user with its messaging id and token, phone, avatar, state
 * options and linked companies.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ImAccount implements Serializable {

    public String userId;
    public String name;
    public String accountId;
    public String netEasyAccountId;
    public String netEasyToken;
    public String phone;
    public String headicon;//头像
    public State stateOption;
    public State sourceTypeOption;
    /**
     * Starts as an empty list rather than null.
     */
    public ArrayList<Company> companyInfoList = new ArrayList<>();
}
