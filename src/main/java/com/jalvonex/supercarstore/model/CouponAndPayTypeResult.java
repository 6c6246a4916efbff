/*
 * Checkout options result bundling client coupons, pay types, two PayTypeInfo lists, deposit
 * balances and a CheckBonus; none of the lists is initialized, so each may be null.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券和支付方式结果
 */
public class CouponAndPayTypeResult implements Serializable {
    public ArrayList<Coupon> coupons;
    public List<PayType> payTypes;
    public List<PayTypeInfo> customPayTypes;
    public List<PayTypeInfo> payTypeInfoList;
    public String depositBalance;
    public String totalDepositBalance;// 储值总余额
    public CheckBonus bonus;

}
