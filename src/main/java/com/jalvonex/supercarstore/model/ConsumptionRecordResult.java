/*
 * Top-level consumption record result: record count and billed amount as strings, with the row
 * page held in results.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 消费记录结果信息
 * 
 * 
 */
public class ConsumptionRecordResult implements Serializable {

    public String total;// 总条数
    public String totalAmount;// 总开单金额
    public ConsumptionRecordListResult results;

}
