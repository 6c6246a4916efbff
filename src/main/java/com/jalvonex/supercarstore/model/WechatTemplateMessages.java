/*
 * Plain, non-Serializable holder of one template message's type, card and price fields.
 */
package com.jalvonex.supercarstore.model;

public class WechatTemplateMessages {
    public String templateType;
    public String partnerType;
    public String cardId;
    public boolean isPush;//标识消息是否自动推送
    public String consumePrice;//消费金额（应收）
}
