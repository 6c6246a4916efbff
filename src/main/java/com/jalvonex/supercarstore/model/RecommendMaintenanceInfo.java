package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 推荐保养信息
 */
public class RecommendMaintenanceInfo implements Serializable {

	/**
	 * 推荐保养项目
	 */
	public ServiceBillDetail recommendServiceItem;
	/**
	 * 推荐保养商品
	 */
	public ArrayList<GoodsBillDetail> recommendGoods;
}
