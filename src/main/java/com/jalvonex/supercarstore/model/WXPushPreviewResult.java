/*
 * Serializable push preview holding binding flags for the client, the car id and client, and a
 * list of Message entries. Each Message pairs a template type and its option with the pushed
 * content, plus a local isChecked flag. Message is a static nested class, so it can be built
 * without an outer instance.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

/**
 * 结账完成推送服务信息
 */
public class WXPushPreviewResult implements Serializable {

    /**
     * The type codes are strings, not ints, so they must be matched against templateType as text.
     */
    public static final String TYPE_SERVICE_FINISH = "0";//服务完成
    public static final String TYPE_SETTLE_ACCOUNTS = "2";//提醒消费
    public static final String TYPE_VIP_CONSUME = "4";//会员提醒消费
    public static final String TYPE_BALANCE_CHANGE = "8";//会员卡余额变动

    public boolean hasOfficialAccounts;//是否有绑定公众号
    public boolean isBindingClient;//是否和客户绑定
   /* 标识该客户是否为系统存在的客户
    true:自己商户客户也不存在的车主
    false:自己商户客户存在的车主*/
    public boolean isFakeClient;
    public boolean isBindingWechat;//是否绑定微信
    public String carId;
    public Client client;// 客户信息
    public List<Message> wechatTemplateMessages;

    /**
     * Message defines no equals or hashCode, so sets of it tell entries apart by object identity.
     */
    public static class Message implements Serializable {
        public State templateTypeOption;
        public WXPushContent templateMessageContent;//微信公众号模板消息内容
        public String templateType;//code=0 服务完成推送
        public String cardId;//当前code=1推送时，会员卡id
        public String partnerType;
        //标识消息是否可选择,即是否和该车主绑定
        public String memberCardOrBonusConsumeTip;//如果会员卡或积分消费，与该车主客户ID不匹配，则无法推送，同时显示提示信息
        //以下参数是预览界面自己添加的
        public boolean isChecked;//标识消息是否被选中
    }
}
