/*
 * Full record of one inventory in-and-out bill, with codes, date, logistics, money amounts,
 * related car and supplier, its goods lines, the people involved and state options.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.ArrayList;

public class InAndOutBillDetail implements Serializable{

    public String inventoryInAndOutBillId;
    public String inventoryInAndOutBillCode;
    public String inventoryInAndOutBillDate;
    public String inventoryInAndOutBillTarget;
    public String supplyBillCode;
    public String logisticsBillCode;
    public String logisticsCompany;
    public String shipping;
    /**
     * All money fields here are strings, so arithmetic on them needs parsing first.
     */
    public String total;
    public String paid;
    public String thisTimePaid;
    public String alreadyPaid;
    public CarInfo car;
    public SupplierDetail supplier;
    public String totalNum;
    public String totalPrice;
    public String remark;
    public ArrayList<InAndOutBillGoods> inventoryInAndOutGoods;
    public boolean isOldInAndOutBill;
    public Employee creator;
    /**
     * Ids of bills this one came from, such as a purchase bill or a customer return bill.
     */
    public String purchaseBillId;
    public String customerReturnBillId;//退货单id
    public String sourceBillCode;//来源单号
    public String dateCreated;
    public State payTypeOption;
    public State inventoryInAndOutTypeOption;
    public Employee operator;
    public Employee cancelUser;//作废人
    public String cancelDate;//作废时间
    public String cancelReason;//作废原因
    public State shippingPayTypeOption;//物流费支付方式
    public State stateOption;//状态
}
