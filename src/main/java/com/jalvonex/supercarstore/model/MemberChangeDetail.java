/*
 * Record of a member card change. It keeps before and after values for card name, client name,
 * phone and balance. It also holds the refund flag and amount, payment date and method, operator
 * and changed items.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

/**
 * 会员卡变更对象
 * 
 */
public class MemberChangeDetail implements Serializable {
	
	public String preCardName;
	public String afterCardName;
	public String preClientName;
	public String afterClientName;
	public String preClientPhone;
	public String afterClientPhone;
	public String afterBalance;
	public String remark;
	public String returnAmount;// 退还金额
	public boolean isRefund;
	public String preBalance;
	public String operationTypeDetail;//"CHECK"-核销；"CARD_DISCOUNT"-"九折服务";"GRATIS"-"赠送";"PURCHASE"-"购买"
	public List<ChangeItem> changeList;
	public Operator operator;
	public String paidDate; // 缴款日期
	public State payTypeOption; // 缴款方式
	public PayTypeInfo customPayType; // 自定义支付方式
	public String cardId;//会员卡信息ID
	public String cardName;// 卡种信息
}
