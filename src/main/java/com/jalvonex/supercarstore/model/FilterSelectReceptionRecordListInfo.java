/*
 * Serializable filter for reception records by bill code, car number, client, employees, source,
 * category, created and settlement date ranges, model, goods, services, series and bill states.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FilterSelectReceptionRecordListInfo implements Serializable {
	public String billCode;
	public String carNumberKey;
	// 客户姓名或手机号
	public String clientNameOrPhoneKey;
	// 销售人员
	public Employee employee;
	// 客户来源
	public SourceTypeInfo sourceType;
	// 维修品牌
	public Category category;
	// 开单时间
	public String createdStartTime;
	public String createdEndTime;
	// 结算时间
	public String checkDateStartTime;
	public String checkDateEndTime;
	// 品牌
	public String modelDetailDesc;

	/**
	 * Goods and services are held as full detail objects, not bare ids, despite the field names.
	 */
	public List<GoodsBillDetail> goodsIds;
	public List<ServiceBillDetail>serviceIds;

	public String seriesId;
	public List<String> userId; //可能选中多个服务人员
	//工单状态
	public ArrayList<String> states;
	public String carLogoId; //品牌id
	public String uniqueId; //车型Id
}
