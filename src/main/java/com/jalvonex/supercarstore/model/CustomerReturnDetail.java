/*
 * Customer return bill detail: bill id and code, amounts and state, creation, return, check and
 * cancellation data, the car, returned goods and check details, plus payer, operator and creator
 * names.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class CustomerReturnDetail implements Serializable {

    public String customerReturnBillId;
    public String customerReturnBillCode;
    public String total;
    public String paid;
    public State stateOption;
    public String dateCreate;
    public String returnDate;
    public String checkDate;
    public String carId;
    public String carNumber;
    public String remark;
    /**
     * Neither this list nor checkDetails is initialized here, so both may be null until set;
     * iterate them only after a null check.
     */
    public List<CustomerReturnBillGoods> returnGoods;
    public List<CheckDetail> checkDetails;
    public String paided;
    public String payerName;// 付款人
    public String operatorId;
    public String operatorName;// 退单人
    public String creatorName;// 客户
    public String cancelTime;
    public String cancelUserName;
    public String cancelReason;
    public String num;// 商品种类数量

}
