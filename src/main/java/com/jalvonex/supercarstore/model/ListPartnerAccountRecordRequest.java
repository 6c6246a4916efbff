/*
 * Serializable filter for partner income and expense records by pay type, custom pay type, account
 * source, time range, direction and partner type, paged by start row and row count.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

//查询合伙人收支明细
public class ListPartnerAccountRecordRequest implements Serializable{
    public String payType;//支付类型
    public String customPayTypeId;//自定义支付类型主键
    public String recordType;//账号来源。All:不区分，Local:本店账号，Other:其他店铺账号
    public String startTime;//开始时间
    public String endTime;//结束时间
    public String operationType;//+:进账，—:出账空为全部。
    public String partnerType;//LOCAL_PARTNER:本店合伙人账户，OTHER_PARTNER:其它店铺合伙人账户。为空不区分。
    public int start;//起始行
    public int max;//查询多少条
}
