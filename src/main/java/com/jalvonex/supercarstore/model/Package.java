/*
 * Package offer line. Name, description, unit price, total and paid amount are strings. Use count
 * and discount are floats, with validity text and a time span.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class Package implements Serializable {


    private static final long serialVersionUID = 4467996224412633414L;

    public String total;//总和
    public String price; // 单价
    public String packageName; // 套餐名称
    public String description; // 描述
    public float num; // 抵用次数
    public float discount; //折扣值
    public String paid; // 实际金额
    public String validTimeDescription; // 有效期描述
    public TimeSpan timeSpan; // 时间段

    public String packageId; // 引入套餐的Id，为了判断是否选中
}
