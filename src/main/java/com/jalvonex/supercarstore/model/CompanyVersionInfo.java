/*
 * Serializable holder for a company's version details: name and type, expiry text with a forever
 * flag, company name, usage state and a sign-type option.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 公司版本信息
 * 
 * 
 */
public class CompanyVersionInfo implements Serializable {

    public static final String TYPE_BALANCE_PAY = "1";// 扣项明细点击余额支付

    public String companyId;

    public String versionName;
    public String versionInfoType;
    public String expiredTime;
    public boolean validForever;
    public String companyName;
    public String usingState;
    public BaseState signTypeOption;

}
