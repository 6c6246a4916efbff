/*
 * One stored-value record, as listed in DepositList rows: bill ids and codes, client and company
 * names, dates, amount and balance, the source deposit, pay type details, availability flags and
 * deduction data. It extends DeepCloneable, and all monetary values are strings that need parsing
 * before arithmetic.
 */
package com.jalvonex.supercarstore.model;

import com.jalvonex.supercarstore.model.base.DeepCloneable;

/**
 * 储值明细
 * 
 * 
 */
public class DepositDetail extends DeepCloneable {

    private static final long serialVersionUID = -9194079999457653342L;

    public String depositBillId;// 储值ID
    public String depositBillCode;
    public String realName;
    public String clientName;
    public String clientPhone;
    public String companyName;
    public String depositDate;// 存入日期
    public String validTime;// 有效期
    public String price;// 金额
    public String balance;// 余额
    public String sourceDepositBillId;// 源储值ID
    public String sourceDepositBillCode;// 源储值编码
    public PayTypeOption payTypeOption;// 支付方式
    public String usage;// 类别
    public PayTypeInfo customPayType;//自定义支付方式
    public boolean isValidForever;// 是否永久有效
    public boolean isAvailable;// 是否可用扣减
    /**
     * isExpired, isValidForever and isAvailable are independent plain flags; nothing in this class
     * keeps them consistent with each other or with validTime.
     */
    public boolean isExpired;
    public String unAvailableReason;// 单个不可扣的原因 储值失败用

    public String deductionAmount;// 扣款金额
    public String remark;// 备注
    public String billCode;
    public String dateCreated;// 操作日期

    public String billId;// 开单ID

}
