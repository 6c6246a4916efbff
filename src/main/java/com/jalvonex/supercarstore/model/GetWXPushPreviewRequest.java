/*
 * Serializable request for a WeChat template-message push preview, carrying a car, a bill, a check
 * date and one parameter set per template message.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GetWXPushPreviewRequest implements Serializable {
    /**
     * These are template type codes for Param.templateType, kept as strings.
     */
    public static final String TYPE_SERVICE_FINISH = "0"; //投保完成0，实施单实施完成
    public static final String TYPE_SETTLE_ACCOUNTS = "2"; //交险结算推送2，垫付款结算完成
    public static final String TYPE_VIP_CONSUME = "4";   //会员消费推送  4，会员卡消费完成
    public static final String TYPE_BALANCE_CHANGE = "8"; //余额变化推送 8，会员卡余额变化

    public String carId;
    public String billId;
    public String checkDate;    //	有：结算时间、没有：当前时间
    /**
     * This starts empty, so callers can add Param entries directly.
     */
    public List<Param> wechatTemplateMessages = new ArrayList<>();

    /**
     * Parameters for one template message, in which the member-card fields apply to card
     * notifications.
     */
    public static class Param {
        public String templateType; //模板类型，参考说明
        public String partnerType;	//是否垫资 0,单纯代办 1,垫资
        //会员卡参数
        public String operationType;	//当前操作类型 1:余额变化通知 2:会员卡消费通知
        public String cardId;    //会员卡id，会员卡有值
        public String consumePrice;    //basetable中的consumePrice -->8，会员卡没有值
        public String freeAmount;    //免费金额 8
        public String onAccount;    //美容充值 8
        public ArrayList<ServiceBillDetail> cardServiceItems; //会员卡项目列表 4
    }


}
