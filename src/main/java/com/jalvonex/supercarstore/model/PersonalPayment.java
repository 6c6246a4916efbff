/*
 * A payment credited to an employee. It links to a bill, a car or a member card, carries the
 * amount and date as strings, and adds the car's plate, type and ModelDetail.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class PersonalPayment implements Serializable {
    /**
     * 单据id(点单收银)
     */
    public String billId;
    /**
     * 车辆id(单按车提效)
     */
    public String carId;
    /**
     * 计次卡id(按计次卡提效,年卡,VIP买单)
     */
    public String memberCardId;
    /**
     * 支付
     */
    public String payment;
    /**
     * 支付时间
     */
    public String dateCreated;
    /**
     * 车牌号（名称）
     */
    public String carNumber;
    /**
     * 车型（按车提效）
     */
    public String carType;
    /**
     * 车型信息
     */
    public ModelDetail modelDetail;
}
