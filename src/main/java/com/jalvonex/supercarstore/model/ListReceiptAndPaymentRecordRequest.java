package com.jalvonex.supercarstore.model;

import java.io.Serializable;

//查询收支明细
public class ListReceiptAndPaymentRecordRequest implements Serializable{
    public String billCode;//调拨单单号
    public String payType;//支付类型
    public String customPayTypeId;//自定义支付类型主键
    public String startTime;//开始时间
    public String endTime;//结束时间
    public String associateCompanyId;//合作网点ID
    public String type;//支付方式的类型。可以为空。
    /**
     * Same sign convention as the partner record query. The outgoing sign is a long dash.
     */
    public String state;//+:进账，—:出账空为全部。
    public int start;//起始行
    public int max;//查询多少条
}
