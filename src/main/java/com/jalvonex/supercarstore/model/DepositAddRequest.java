/*
 * Deposit creation request with client id, price, validity, pay type or custom pay type id, usage,
 * deposit date, remark and an optional bill id; every field is a string, and the class extends
 * DeepCloneable instead of implementing Serializable directly.
 */
package com.jalvonex.supercarstore.model;

import com.jalvonex.supercarstore.model.base.DeepCloneable;

public class DepositAddRequest extends DeepCloneable {

    private static final long serialVersionUID = -9194079999457653341L;

    public String clientId;
    public String price;
    public String validTime;
    public String payType;
    public String customPayTypeId;// 自定义支付类型id
    public String usage;

    public String depositDate;// 预储值时间

    public String remark;

    public String billId;// 开单id（挂单操作使用）
}
