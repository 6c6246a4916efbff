/*
 * Serializable record of a parts distributor partner: its name, phone, remark, join date, state,
 * client level and official-account binding flag.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 配件商
 */
public class Distributor implements Serializable {
    public String partnerId;
    public String partnerName;
    public String partnerPhone;
    public String remark;
    public String joinDate;
    public String state;//1：正常; 2：停用;
    public State clientLevelOption;
    public boolean isBindWechatOpenId; //是否绑定了公众号
}
