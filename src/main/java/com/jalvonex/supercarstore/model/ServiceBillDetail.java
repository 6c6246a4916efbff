/*
 * One service line on a bill, held as public fields: ids for the local and cloud item, prices and
 * totals as strings, a float quantity, categories, technicians, bundled goods and validity data.
 */
package com.jalvonex.supercarstore.model;

import com.jalvonex.supercarstore.model.base.DeepCloneable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ServiceBillDetail extends DeepCloneable{
	private static final long serialVersionUID = 5409536625874460697L;
	public int originalNum;// 服务原始数量
	public String memberPrice;//会员价格
	public String oldPrice;//保存原始单价
	public String serviceItemId;
	public String cloudServiceItemId;
	public String cloudTagId;
	public String name;
	public String price;// 服务价格
	public String type;
	/**
	 * num is a float while originalNum is an int, so a fractional quantity fits here but not in
	 * the original count.
	 */
	public float num;
	public String total;
	public String remark;
	public String sellerId;
	public String cardId;
	/**
	 * isShare is a Boolean wrapper and may be null, unlike the primitive flags in this class,
	 * which default to false.
	 */
	public Boolean isShare;//是否共享
	public String lastBuyerPrice;//历史卖价
	public boolean isActive;
	public float localPreNum;
	public float tempLocalPreNum;
	public String description;
	public String serviceItemCode;
	public String cloudServiceItemCode;
	public String categoryId;
	public String secondCategoryId;
	public boolean isNumCountless;
	public String maintenanceItemId;
	public String maintenanceItemName;
	public Category firstCategory;
	public Category secondCategory;
	public String serviceId;
	public String cardServiceItemId;
	public String sourceBillServiceId;
	/**
	 * 计时开始时间
	 */
	public TimeSpan timeSpan;
	public List<String> technicianIds;
	/**
	 * 套餐内自带的配件。
	 */
	public ArrayList<GoodsBillDetail> billGoods;
	public String cardName;
	public String firstCategoryId;
	public ArrayList<String> images;
	public String thumbnail;
	public String cloudServiceId;
	/**
	 * A map keyed by string that is null until assigned; putting a repeated key replaces the
	 * earlier material entry.
	 */
	public Map<String, MaterialGood> tempMapMaterialGoods;
	public String validTime;
	public boolean isValidForever;
	public String validTimeInfo;
	public float discount;
	public CloudServiceInfo cloudServiceItem;
	public String billServiceId;
}
