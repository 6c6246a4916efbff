/*
 * Request for billing without an existing bill. It carries member cards, contacts, car, company
 * and remark for saving, and key, date and checkType with start/max for lookups.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 无单开单，选择产品和服务项 的保存和取消
 * 
 */
public class BillRequest implements Serializable {
	public String billId;
	public String billMemberCardId;
	public ArrayList<MemberItem> billMemberCards;
	public ArrayList<Contact> contacts;
	public String carId;
	public String companyId;
	public String remark;
	/**
	 * An int with no initializer, so it is 0 until set.
	 */
	public int pushWechatMessageState;// 提醒微信消息推送设置 (1:推送提醒 2:不推送)默认为1
	public List<WechatTemplateMessages> wechatTemplateMessages;// 微信消息推送模板列表
	public String bookingBillId;

	// 以下信息为查询验证
	public String key;
	public String date;
	public String checkType;
	public int start;
	public int max;
}
