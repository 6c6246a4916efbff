/*
 * One income or expense entry; unlike its neighbours, it is not Serializable.
 */
package com.jalvonex.supercarstore.model;

public class IncomeAndExpense {
    public String price;
    public BaseState operationTypeOption;
    public String dateCreated;//该时间字符串为自适应时间间隔
    public String appendInfo;//附加信息
}
