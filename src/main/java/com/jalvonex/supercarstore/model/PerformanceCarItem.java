/*
 * One performance entry. Its item id points to either a car or a VIP card, and it carries the
 * payment, the name and a string paymentType code saying which kind of item earned it.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class PerformanceCarItem implements Serializable {
    /**
     * 支付记录ID
     */
    public String performanceId;
    /**
     * 车辆或VIP卡ID
     */
    public String itemId;
    /**
     * 支付（业绩）
     */
    public String payment;
    /**
     * 名称
     */
    public String name;
    /**
     * 支付类型(0是按车提业绩；1是按VIP卡消费提业绩；2是按计次卡提业绩；3是按储值卡提业绩；4：是按年卡提业绩；5：是按时段卡提业绩；6：是按VIP买单提业绩。)
     */
    public String paymentType;

}
