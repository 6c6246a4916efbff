/*
 * Save payload for the billing page. It mirrors BillDetail but leaves out contactName,
 * contactPhone, carId, dateCreated, contactId, checkDate and serviceFirstCategoryNames.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 开单页 保存 信息
 * 
 */
public class BillDetailRequest implements Serializable {
	public String billId;
	public Customer customer;
	public CarInfo car;
	public String paid;
	public String total;
	public String mileage;
	public String oilMeter;
	public float discount;
	public String remark;
	/**
	 * Reads 0 until assigned, just as in BillDetail.
	 */
	public int pushWechatMessageState;// 提醒微信消息推送设置 (1:推送提醒 2:不推送)默认为1
	public List<WechatTemplateMessages> wechatTemplateMessages;// 微信消息推送模板列表
	public String companyRemark;// 公司自定义文案
	public String billSourceTypeId;
	public ArrayList<GoodsBillDetail> billGoods;
	public ArrayList<ServiceBillDetail> billServices;
	public ArrayList<MemberItem> billMemberCards;
	public String cardId;
	public Client client;
	public MaterialBill materialBill;
	public boolean waitInStore;
	public String planFinishTime;
	public String bookingBillId;
}
