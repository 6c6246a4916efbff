/*
 * Totals for one sub-category: sales total, item count, cost, gross profit and member card payment
 * count, all as strings.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class NextLevelCategoryDetail implements Serializable {

    public String categoryId; // 行业子类id
    public String total; // 某个子类的总价格
    public String num; // 某个子类的产品或服务件数
    public String categoryName; // 行业子类名称
    public String cost; // 成本总额
    public String grossProfitTotal; // 毛利润总额
    public String memberCardPayNum; // 会员卡结算的笔数
}
