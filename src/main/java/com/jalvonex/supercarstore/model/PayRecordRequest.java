/*
 * Filter for paging supplier payment records by supplier, pay type, state and a time range. Every
 * filter is a string, and start and max set the page window, defaulting to 0 when left unset.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class PayRecordRequest implements Serializable {
    /**
     * 供应商id
     */
    public String supplierId;
    /**
     * 供应商名称
     */
    public String supplierName;
    /**
     * 支付方式
     */
    public String payType;
    /**
     * 单据状态
     */
    public String state;
    /**
     * 发生时间起点
     */
    public String startTime;
    /**
     * 发生时间终点
     */
    public String endTime;
    /**
     * 基金id (现金为空，微信为0，其余为自定义支付方式的id)
     */
    public String customPayTypeId;
    /**
     * 查询起始索引
     */
    public int start;
    /**
     * 查询最大页长度
     */
    public int max;
}
