/*
 * Member card as shown in lists. Balance and price are strings, type and archive are State
 * options, and restTotalCount holds the remaining count for count-based cards.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 会员卡对象
 * 
 */
public class MemberCard implements Serializable {
	private static final long serialVersionUID = -1098383517867091904L;
	public String cardId;
	public Client cardHolder; // 持卡人信息
	public String balance; // 当前余额
	public String price; // 售价
	public boolean isChecked;
	public State typeOption;// CARD_TYPE:GrossReckoning-总次数;CommonReckoning-普通计次;
	public State belongTypeOption;//会员档案
	public int restTotalCount;//剩余总次数
	public boolean isAvailable;
	public String cardName;//会员卡名称
}
