/*
 * Payment option held as a string code with its display description. The code is text, not an int.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class PayTypeOption implements Serializable {
    private static final long serialVersionUID = -9194079999457653343L;

    /****
     * 0: 现金 1：微信支付 2：银行转账3：消费卡消费7：拉卡拉支付
     */
    public String value;
    public String desc;
}
