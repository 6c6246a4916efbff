/*
 * Full bill as the billing page shows it: customer, car and client, paid and total amounts, the
 * cloud goods, service and member-card lines, the material bill, contact details and timing
 * fields. The list fields have no initializer, so they are null until filled.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 开单页 云货品和云服务 所有详情展示类型
 * 
 */
public class BillDetail implements Serializable {
	private static final long serialVersionUID = 2501661770628907697L;
	public String billId;
	public Customer customer;
	public CarInfo car;
	public String paid;
	public String total;
	public String contactName;
	public String contactPhone;
	public String mileage;
	public String oilMeter;
	/**
	 * Discount is a float while paid and total are strings, so any arithmetic across them needs
	 * parsing first.
	 */
	public float discount;
	public String remark;
	/**
	 * An int with no initializer, so it reads 0 until assigned; code that needs the default of 1
	 * must set it.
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
	public String carId;
	public MaterialBill materialBill;
	public boolean waitInStore;
	public String dateCreated;
	public String contactId;
	public String checkDate;
	public String serviceFirstCategoryNames;// 服务所有类别名称，逗号分隔
	public String planFinishTime;
	public String bookingBillId;
}
