/*
 * Three lists of PayTypeInfo returned together: all payment methods, the system defaults and the
 * company-defined ones. Each list stays null if never assigned.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class PayTypeResult implements Serializable {
    /**
     * 支付方式
     */
    public List<PayTypeInfo> payTypeList;
    /**
     * 系统默认支付方式
     */
    public List<PayTypeInfo> systemPayType;
    /**
     * 企业自定义支付方式
     */
    public List<PayTypeInfo> customPayType;
}
