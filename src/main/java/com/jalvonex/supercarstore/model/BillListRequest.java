/*
 * Filters for bill lists: goods and service ids, plate and keyword searches, bill code, states,
 * pay type, creation and checkout date ranges, model, category, operators and source type, with
 * start and max for paging.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

/**
 * 进店开单列表，执行中，待支付， 历史单
 * 
 */
public class BillListRequest implements Serializable {
	private static final long serialVersionUID = 6431862032196372547L;
	public List<String> goodsIds;
	public List<String> serviceIds;
	public String carNumberKey;
	public String key;
	public String billCode;
	public String date;
	public String state;
	/**
	 * Holds several states, next to the single state field above.
	 */
	public List<String> states;
	public int start;
	public int max;
	public String clientNameOrPhoneKey;
	public String payType;// receipt-客户支付，checkout-对账回款
	public String customPayTypeId;//自定义支付方式id
	public String createdStartTime;
	public String createdEndTime;
	public String checkDateStartTime;
	public String checkDateEndTime;
	public ModelDetail modelDetail;
	public Category category;//产品类别筛选
	public List<String> userId;//操作人筛选
	public String statisticType;//模糊匹配
	public String creatorId;
	public String startTime;
	public String endTime;
	public String billSourceTypeId;//开单类型筛选
	public String uniqueId;
}
