/*
 * Full member card record: holder, company, card kind, balance, discount, validity, allowed cars,
 * remaining items, and the discount and gift lists. It extends DeepCloneable and implements
 * DialogListItem. getDesc returns the card name and getValue returns the card id, so code reading
 * a DialogListItem gets the name as label and the id as value.
 */
package com.jalvonex.supercarstore.model;

import com.jalvonex.supercarstore.model.base.DeepCloneable;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员卡信息
 */
public class MemberDetail extends DeepCloneable implements DialogListItem {
    private static final long serialVersionUID = 485262670917217123L;
    public String cardId;
    public Client cardHolder;
    public Company company;
    public String clientName;//客户信息
    public String clientPhone;//客户信息
    public String carNumber;//车牌号
    /**
     * A float discount.
     */
    public float discount;//折扣
    /**
     * A double, while sellPrice and paid are strings, so comparing them needs a parse first.
     */
    public double balance;//当前余额
    public String sellPrice;//售价
    public State type;//卡类型 GeneralCard:普通卡;MonthCard:月卡;SeasonCard:季卡;YearCard:年卡;CountCard:次数卡
    public String cardSortId;//种类信息id
    /**
     * Holds the full card kind, while cardSortId holds only its id; nothing in this class keeps
     * the two in step.
     */
    public MemberCardSortDetail cardSort;//种类信息
    public String cardCode;//卡编号
    public String cardName;//卡名称
    public String printBill;//是否打印单据（若接口报错，整个单据都必须报错）
    public List<Borrower> borrower;

    public String description; // 备注
    public ArrayList<GoodsBillDetail> specialDiscountOrMemberPriceGoodsList; // 参与会员卡特惠的商品信息（会员卡内和外）

    public ArrayList<ServiceBillDetail> specialDiscountOrMemberPriceServiceList; // 参与会员卡特惠的项目信息（会员卡内和外）

    public String note; // 原来webserver的备注字段对应startmanager的description
    public boolean isLimitCar; // 是否是限车会员卡
    public String totalAmount; // 原来webserver服务数量、商品数量、剩余金额、剩余次数
    public String restCardInfo;
    public String paid; // 表示会员卡实际充值金额

    public String validTime; // 有效期
    public String validMonth; // 有效月数
    public boolean validForEver; // 是否永久有效
    public String dateCreated; // 单据日期

    public boolean isCardSortValid; // 会员卡是否有效
    public State checkType; // 会员卡核销标准，SINGLECLEAR-单项清空；OVERALLCLEAR-整体清空；PERCENTAGECLEAR-按比例清空
    public ArrayList<CarInfo> cars; // 可使用车辆
    public String validDesc; // 有效期描述

    public boolean isAvailable; // 判断会员卡是否过期，并可用
    public RestCardItemInfo restCardGoodsAndCardServiceItemsInfo; // 存放会员卡里剩余的商品和次数服务相应的数量
    public boolean checkNeedAuth;// 是否需要认证

    //&& 链接字段，方便查询
    public ArrayList<GoodsBillDetail> cardCountGoodsList;
    public ArrayList<ServiceBillDetail> cardCountServiceList;
    public ArrayList<GoodsCategory> cardGoodsDiscountCategoryList; // 商品折扣列表
    public ArrayList<ServiceCategory> cardServiceDiscountCategoryList; // 服务折扣列表
    public ArrayList<GoodsBillDetail> giftGoodsListWithFreeItems;  //含赠送商品(剩余数值)列表
    public ArrayList<ServiceBillDetail> giftServiceListWithFreeItems; //含赠送服务(剩余次数)列表
    public ArrayList<ReceptionComsuptionItem> receptionComsuptionItems; // 接车预约里将要消耗或已经消耗的会员卡项目

    /**
     * Returns cardName unchanged, so the label is null if no name was set.
     */
    @Override
    public String getDesc() {
        return cardName;
    }

    /**
     * Returns cardId unchanged, so it is null for a card not yet saved with an id.
     */
    @Override
    public String getValue() {
        return cardId;
    }
}
