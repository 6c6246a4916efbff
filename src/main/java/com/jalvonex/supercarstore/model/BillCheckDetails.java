/*
 * One payment entry on a bill, recording price, pay type option, creation date and the ids that
 * link it to a check, a card and a payment bill; sourceType tells which kind of document produced
 * it, and Lakala or custom pay-type details ride along when present.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 开单 支付详情 结账详情
 * 
 */
public class BillCheckDetails implements Serializable {
	private static final long serialVersionUID = 8869705438381215532L;
	public String price;
	public State payTypeOption;
	public String dateCreated;
	public String checkId;
	public String sourceType;// 单据类型：910001-开单，910002-抵消，910003-对账，910004-回款，910005-冲银行卡余额或积分,910006-开单中消费
	public String cardId;
	public String paymentBillId;
	public String payType;
	public LakalaPayResult lakalaDetail;
	//自定义支付方式
	public PayTypeInfo customPayType;
	/**
	 * Id of the custom pay type, kept beside the full customPayType object.
	 */
	public String customPayTypeId;
}
