package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 消费记录条目信息
 * 
 * 
 */
public class ConsumptionRecordDetail implements Serializable {

    /**
     * Has the same fields as ConsumptionRecordDetailResult plus dateCreated. A change to one class
     * is not mirrored in the other.
     */
    public String billCode;// 工单号
    public String receptionistName;// 开单人
    public String total;// 总项目数
    public String mileage;// 该车公里数
    public String dateCreated;// 创建时间
    public String items;// 项目信息
    public String serviceFirstCategoryNames;// 服务分类名
    public String checkDate;// 验车时间
    public String consumptionRecordId;// 开单ID
    public String remark;// 备注
    public Company companyInfo;

}
