/*
 * Stocks in a purchase bill, recording supplier and logistics bill codes, logistics company,
 * operator and remark.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class InventoryInRequest implements Serializable {

    public String purchaseBillId;
    public String supplyBillCode;
    public String logisticsBillCode;
    public String logisticsCompany;
    public String operatorId;
    public String remark;

}
