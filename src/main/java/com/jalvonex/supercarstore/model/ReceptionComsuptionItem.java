/*
 * One line on a reception bill that can stand for a service, a goods item or a package, holding
 * pricing, member card and count-card fields side by side. It gets serialization through
 * DeepCloneable rather than implementing Serializable itself.
 */
package com.jalvonex.supercarstore.model;

import com.jalvonex.supercarstore.model.base.DeepCloneable;

/**
 * 由服务项目和商品合起来组成的一个item
 */
public class ReceptionComsuptionItem extends DeepCloneable {
    /**
     * Values stored in the type field; since type is a String, compare with equals rather than ==.
     */
    public static final String TYPE_PACKAGE = "package";
    public static final String TYPE_SERVICE = "service";
    public static final String TYPE_GOODS = "goods";

    private static final long serialVersionUID = 6431862032196372547L;
    public String id;
    public String billServiceId;//服务项目ID
    public String billGoodsId;//商品ID
    public String type;//类型:goods,service,package 商品、服务项目、项目包
    public String itemType;
    public String cardId;//计次卡id
    public String cardName;//计次卡名称
    public String name;//项目包名称,服务项目名,商品名
    public String thumbnail;//缩略图
    public String alias;//简称
    public String materialGoodsId;
    public String realId;//商品项目id
    /**
     * A float, so fractional quantities such as 1.5 can be held as well as whole counts.
     */
    public float num;//商品服务项目该值从1开始算
    public String price;//单价
    public String oldPrice;//加钱变单新老价格
    public String lastBuyerPrice;//车辆购买该服务项目的最后一次价格
    public String memberPrice;//计时卡、计次卡的会员价
    public float discount;//0是免费，1无折扣，0-1是折扣
    public String total;//合计的小计
    public String remark;//备注必需要
    public boolean isActive;//是否启用

    /**
     * Card validity: isValidForever marks no expiry, while validTime and timeSpan hold the limit
     * otherwise.
     */
    public boolean isValidForever;
    public String validTime;
    public TimeSpan timeSpan;
    public String cardGoodsId;
    public String cardServiceItemId;
    public float leftNum;//计次（存放计次卡剩余次数）
    public float localPreNum; //默认值是１　最大值是leftNum
    public float inventoryNum;//库存量
    public boolean isNumCountless;//是否无限次
    public boolean isGiftItem;//是否是计次卡赠送项目
    /**
     * Kept next to localPreNum so an earlier localPreNum value can be restored after it changes.
     */
    public float tempLocalPreNum; //默认值是0　历史存放LocalPreNum值

}
