/*
 * Dashboard output values: goods and service item groups, month total, per-car average, discount,
 * sales target, car count and a trend series.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class OutputValueMainBoardResult implements Serializable{

    public OutputValue goodsOutputValue;//货品统计
    public String outputValueTotal;//本月输出总值
    public String intoCarNum;//进店 //现在没有给
    public String perCarOutputValue;//单车平均产值
    public String discountAmount;//优惠金额
    public OutputValue serviceItemOutputValue;//服务项目
    public String saleTarget;//销售目标
    public String carNum;//进车数

    public List<OutputValueTrend> outputValueTrend;//产值趋势
}
