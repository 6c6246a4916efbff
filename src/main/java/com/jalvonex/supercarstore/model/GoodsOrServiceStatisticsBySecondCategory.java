/*
 * One sales statistics row that carries either goods fields or service item fields, with count and
 * total kept as strings.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class GoodsOrServiceStatisticsBySecondCategory implements Serializable {
    public String goodsId;
    public String goodsName;
    public String num; //销售数量
    public String total;//销售总金额或售出总次数，根据类别做判断
    public String memberCardPayTotalNum;//会员卡付款次数

    public String serviceItemId;
    public String serviceItemName;
}
