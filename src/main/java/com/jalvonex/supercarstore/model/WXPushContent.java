package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * Every field is a preformatted string, including amounts and the completion date.
 */
public class WXPushContent implements Serializable {
    public String companyNameAndPhone;//汽修厂
    public String carNumber;//车牌号
    public String clientName;//车主
    public String consumePrice;//消费金额（应收）
    public String balance;//余额
    public String consumeDate;//结账完成时间
    public String consumeContent;//商品（{服务/商品}）
    public String restCardItem;//剩余项目信息
    public String memberCardCode;//会员卡编号
}
