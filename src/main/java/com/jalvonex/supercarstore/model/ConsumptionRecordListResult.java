/*
 * Page of ConsumptionRecordDetail rows plus a total, nested inside
 * ConsumptionRecordResult.results.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

/**
 * 消费记录详情结果
 * 
 * 
 */
public class ConsumptionRecordListResult implements Serializable {

    public List<ConsumptionRecordDetail> rows;
    public String total;

}
