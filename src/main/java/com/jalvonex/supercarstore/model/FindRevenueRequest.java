package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class FindRevenueRequest implements Serializable {
    /**
     * start and max are ints, so both default to zero when unset.
     */
    public int start;
    public int max;
    public String payType;   //1收入 2支出
    public String startTime; //时间段查询 开始时间
    public String endTime;   //时间段查询 结束时间
    public String revenueSubtypeId; //支出/收入类型
    public String customPayTypeId;//自定义（设置里添加的）支付类型
}
