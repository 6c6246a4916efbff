package com.jalvonex.supercarstore.model;

/**
 * 订单详情信息
 */

public class OrderDetail {

    public BaseState payTypeOption; //支付方式 ALIPAY("ALIPAY","支付宝"),WECHAT("WECHAT","微信")

    /**
     * Money types are mixed: discountAmount, goodsAmount and ship are doubles, while price,
     * paidAmount and totalAmount are strings.
     */
    public double discountAmount; //折扣总金额 discountAmount
    public String goodsName; // 商品名
    public String thumbnail; // 图片地址
    /**
     * This code is a string, so compare it as text.
     */
    public String storeGoodsSource; // 0: 官方 1： 店铺
    public String paidAmount; //实付金额
    public String price; // 商品单价
    public String boughtTime; // 购买时间

    public String closeTime; // 关闭时间
    public String purchaseNum; // 数量
    public BaseState billStatusOption; // 单据状态
    public String billType; // 单据类型
    public double goodsAmount; //商品金额 goodsAmount
    public String billCode;

    public String remark; // 备注

    public String receiverAddress, receiverName, receiverPhone;
    public String totalAmount;
    // 邮费
    public double ship;
    public String paymentBillId;
    public String dateCreated;
}
