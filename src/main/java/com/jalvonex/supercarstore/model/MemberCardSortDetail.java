/*
 * Member card sort (card kind) with price, validity, gift, special and discount-category lists. It
 * extends State and overrides getDesc and getValue to return the card name and the sort id. Code
 * that reads a State through those methods therefore sees this sort's name and id.
 */
package com.jalvonex.supercarstore.model;

import java.util.ArrayList;

/**
 * 与getDesc(), getValue()方法与String.java和State.java相对应。
 */
public class MemberCardSortDetail extends State {

    /**
     * 会员卡种信息
     */
    public String cardSortId;
    public String cardName;

    public String description;//描述
    public String sellPrice;//售价
    public ArrayList<GoodsBillDetail> goodsList;//最大赠送种类个数;赠送商品数量-1:不限数量
    public ArrayList<ServiceBillDetail> serviceList;//最大赠送种类个数;赠送商品数量-1:不限数量
    //赠送日期
    public String validMonth;//有效月数
    public String validDesc;//有效期描述

    public boolean isCheck;

    public boolean isShare; // 是否共享

    public ArrayList<ServiceCategory> cardServiceDiscountCategoryList;
    public ArrayList<GoodsCategory> cardGoodsDiscountCategoryList;
    public ArrayList<GoodsBillDetail> giftGoodsList;//最大赠送种类个数;赠送商品数量-1:不限数量
    public ArrayList<ServiceBillDetail> giftServiceList;//最大赠送种类个数;赠送商品数量-1:不限数量
    public ArrayList<ServiceBillDetail> specialServiceList; //特色服务
    public ArrayList<GoodsBillDetail> specialGoodsList; //特惠商品
    public ArrayList<ServiceBillDetail> specialDiscountOrMemberPriceServiceList; // 特惠服务l
    public ArrayList<GoodsBillDetail> specialDiscountOrMemberPriceGoodsList; // 特惠商品

    /**
     * Returns cardName as is, so it is null when no name was filled.
     */
    @Override
    public String getDesc() {
        return cardName;
    }

    /**
     * Returns cardSortId as is, so it is null when no id was filled.
     */
    @Override
    public String getValue() {
        return cardSortId;
    }
}
