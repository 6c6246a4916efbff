/*
 * Public string fields for a mall order request. Quantity, price and payment are all carried as
 * text.
 */
package com.jalvonex.supercarstore.model.request;

public class CreateMallOrderRequest {
    public String companyId;
    public String purchaseNum;
    public String payType;
    public String userId;
    public String storeGoodsId;
    public String receiverAddressId;
    public String remark;
    public String price;
    public String payment;
    public String storeGoodsName;//商品名称
}
