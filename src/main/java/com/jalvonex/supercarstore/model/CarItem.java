/*
 * One car row in lists: car identity, owner contact and level, model, membership and WeChat
 * binding flags, and a linked booking bill.
 */
package com.jalvonex.supercarstore.model;

import com.jalvonex.supercarstore.model.base.DeepCloneable;

/**
 * 车
 */
public class CarItem extends DeepCloneable {
    /*车辆ID*/
    public String carId;
    /*车辆车牌号码*/
    public String carNumber;
    /*客户名称*/
    public String clientName;
    /*客户id*/
    public String clientId;
    /**
     * Owner phone, reminder id and outstanding debt are all strings; unclearedDebt must be parsed
     * before any sum.
     */
    public String clientPhone;
    public String remindingId;
    public String unclearedDebt;
    /*客户性别option*/
    public State genderOption;
    /*客户level缓存*/
    public State clientLevelOption;
    /*车型*/
    public ModelDetail modelDetail;
    /*车主性质*/
    public String type;
    /*车辆类型( 1-乘用车、2-商用车、3-其他)*/
    public String vehicleType;
    /*虚拟车牌号*/
    public String uniqueId;
    /*是否入会*/
    public boolean isVip;
    /*是否绑定微信*/
    public boolean isBindWechatOpenId;
    /*单据id*/
    public String bookingBillId;
}
