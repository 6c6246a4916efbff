/*
 * Alipay app-payment response: the trade detail plus its signature and sign type.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class AlipayResult implements Serializable{
    public AlipayDetailInfo alipay_trade_app_pay_response;
    public String sign;
    public String sign_type;
}
