/*
 * Partner record for a shareholder; capital total and balance stay strings, the open-id binding is
 * a plain boolean defaulting to false, and the level option reuses the State type.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 钻石股东
 *
 */
public class ShareHolder implements Serializable {
    public String partnerId;
    public String partnerName;
    public String partnerPhone;
    public String joinDate;
    public String state;
    public String shareCapitalTotal;
    public String shareCapitalBalance;
    public boolean isBindWechatOpenId;
    public String remark;
    public State clientLevelOption;
}
