package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class MemberRecordDetailRequest implements Serializable {

    public String cardId;
    /**
     * start and max default to 0, and operationTypes stays null unless a caller sets it.
     */
    public int max;
    public int start;
    public String startTime;//开始时间
    public String endTime;//结束时间
    public String payType;// 支付方式ID
    public String customPayTypeId;
    public int[] operationTypes; // 操作类型 1：售卡 2：充值 3：消耗 4：退款
    public boolean hasReturnAmount; // 是否查询退卡、退款处理用的
}
