/*
 * Client coupon with name, State option, expiry and use dates, a verification token and a
 * selection flag.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class Coupon implements Serializable {
    public String clientCouponId;
    public String couponName;
    public State stateOption;
    public String expiredDate;
    public String usedDate;
    public String token;// 优惠券验证码
    public boolean isSelected;
}
