/*
 * One consumption record with amounts as strings, a float discount, the bill id, the company, and
 * the bill's check details with a check remark.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

/** 消费记录Item信息类 **/
public class ConsumeItem implements Serializable {

    private static final long serialVersionUID = 3491589585774862897L;

    public String items;// 项目信息
    public String paid;// 已支付
    public String total;// 总消费
    /**
     * The only numeric field here; it is a float while paid and total are strings, so any
     * arithmetic across them needs parsing first.
     */
    public float discount;// 消费折扣
    public String dateCreated;// 日期
    public String mileage;// 该车公里数
    public String billId;// 开单ID
    public String serviceItemNames;// 服务项名
    public CompanyResult companyInfo;
    public String billCheckRemark;// 检测项备注信息
    public List<BillCheckDetails> billCheckDetails;

}
