/*
 * One partner account record. The amount and dates are plain strings with no parsing or validation
 * in this class, and the partner type comes as a State. No serialVersionUID is declared, so Java
 * derives one from the class shape.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class PartnerAccountRecordDetail implements Serializable {
    /**
     * 单据编号
     */
    public String recordCode;
    /**
     * 签约日期
     */
    public String recordDate;
    /**
     * 金额
     */
    public String price;
    /**
     * 合作伙伴类型
     */
    public State payTypeOption;
    /**
     * 合作伙伴名称
     */
    public String name;
    /**
     * 电话
     */
    public String phone;
    /**
     * 经办人
     */
    public String operatorName;
    /**
     * 备注
     */
    public String remark;
    /**
     * 创建时间
     */
    public String dateCreated;
}
