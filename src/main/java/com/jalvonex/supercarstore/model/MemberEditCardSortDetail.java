/*
 * Card sort data for the member detail edit page: name, description, price, validity, gift goods
 * and services, special and member-price lists, and discount lists for service and goods
 * categories. Unlike MemberCardSortDetail, it does not extend State, and its discount lists drop
 * the card prefix from their names.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 会员详情的编辑页面需要用到的详情model
 */
public class MemberEditCardSortDetail implements Serializable {

    private static final long serialVersionUID = 6228653301257562576L;
    public String cardSortId;
    public String cardName;
    public String description;//描述
    public String sellPrice;//售价
    public ArrayList<GoodsBillDetail> goodsList;//最大赠送种类个数;赠送商品数量-1:不限数量
    public ArrayList<ServiceBillDetail> serviceList;//最大赠送种类个数;赠送商品数量-1:不限数量
    //赠送日期
    public String validMonth;//有效月数
    public String validDesc;//有效期描述

    // 特色服务 (特色服务、特惠商品、特惠服务)
    public ArrayList<ServiceBillDetail> specialServiceList;
    public ArrayList<GoodsBillDetail> specialGoodsList;
    public ArrayList<ServiceBillDetail> specialDiscountOrMemberPriceServiceList; // 特惠服务
    public ArrayList<GoodsBillDetail> specialDiscountOrMemberPriceGoodsList; // 特惠商品

    public ArrayList<ServiceCategory> serviceDiscountCategoryList; // 服务大类和微项目打折
    public ArrayList<GoodsCategory> goodsDiscountCategoryList; // 商品大类（小类）打折

    public boolean isShare; // 是否共享
}
