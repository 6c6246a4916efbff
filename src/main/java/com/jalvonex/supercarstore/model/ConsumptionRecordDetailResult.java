package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 消费记录条目详情
 * 
 * 
 */
public class ConsumptionRecordDetailResult implements Serializable {

    /**
     * Same fields as ConsumptionRecordDetail except dateCreated, so a creation time is never
     * available from this class.
     */
    public String billCode;// 工单号
    public String receptionistName;// 开单人
    public String total;// 总项目数
    public String mileage;// 该车公里数
    public String items;// 项目信息
    public String serviceFirstCategoryNames;// 服务分类名
    public String checkDate;// 验车时间
    public String consumptionRecordId;// 开单ID
    public String remark;// 备注
    public Company companyInfo;

}
