/*
 * A page of PersonalPayment rows with the page count and the performance total, both as strings.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class PersonalPaymentResult implements Serializable {
    /**
     * 本页总数量
     */
    public String total;
    /**
     * 返回列表数据
     */
    public List<PersonalPayment> rows;
    /**
     * 业绩
     */
    public String payments;
}
