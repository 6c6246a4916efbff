/*
 * Bill row returned in lists: amounts as strings, car, creator, state, source type, service lines,
 * and totals for goods, service items, categories and pay types. It holds both car and carInfo,
 * each of type CarInfo, and discount is a string here, while BillDetail uses a float.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

/**
 * 开单 结果信息
 * 
 */
public class BillResult implements Serializable {
	private static final long serialVersionUID = 6431862032196372547L;
	public String total;
	public CarInfo car;
	public Creator creator;
	public String planFinishTime;
	public String dateCreated;
	public String paid;
	public String discount;
	public String remark;
	public String billCheckRemark;
	public String mileage;
	public String serviceCategoryNames;// 服务所有类别名称，逗号分隔
	public SourceTypeInfo sourceType;// 开单类型
	public String billId;
	public State state;
	public CarInfo carInfo;
	public String cardId;
	public boolean waitInStore;
	public List<ReceptionBillServices> billServices;
	public boolean hasDetection;
	public String unclearedDebt;
	public String goodsTotal;
	public String serviceItemTotal;
	public String categoryTotal;
	public String checkDate;
	public String receptionTotalPrice;
	public String payTypeTotal;

}
