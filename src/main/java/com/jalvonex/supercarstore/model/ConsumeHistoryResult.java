/*
 * Consumption history result pairing a ConsumeResult page with overall and yearly totals, every
 * number carried as a string.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/** 消费历史结果信息类 **/
public class ConsumeHistoryResult implements Serializable {

    private static final long serialVersionUID = 2887423260984901787L;

    public ConsumeResult results;
    public String totalAmount;
    public String yearTotalAmount;
    public String yearTotalCount;
    public String total;// 总条数

}
