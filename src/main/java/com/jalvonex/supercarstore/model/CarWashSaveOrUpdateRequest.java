/*
 * Parameters for saving or updating a car wash bill: the car, customer and client, the billed
 * services, the booking link, timing, discount and payment, and whether the customer waits in
 * store. Amounts and the discount rate are strings, so callers parse them before any arithmetic.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

/**
 * 洗车时保存或者修改单据参数
 */
public class CarWashSaveOrUpdateRequest implements Serializable{
    /*单据中的车辆信息*/
    public CarInfo car;
    public Customer customer;
    public Client client;
    public List<ServiceBillDetail> billServices;
    public String billSourceTypeId;//单据来源字典id
    public String bookingBillId;//预约创建单据时传入预约单id
    public String planFinishTime;//预算完成时间
    public String discount;//折扣（例如0.85）
    public String cardId;
    public String discountAmount;//折扣后金额（用于异常）
    public String originalTotal;//服务原价（用于异常）
    public String paid;//已付款
    /**
     * Defaults to false when never set.
     */
    public boolean  waitInStore;//true-店内等待
}
