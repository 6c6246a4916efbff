/*
 * Payload for editing a bill's customer, car and reception fields: mileage, oil meter, remarks,
 * source type, the wait-in-store flag and the planned finish time.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 开单信息修改和保存
 * 
 */
public class BillEditCarInfoRequest implements Serializable {
	public String billId;
	public Customer customer;
	public CarInfo car;
	public String mileage;
	public String oilMeter;
	public String remark;
	public String companyRemark;// 公司自定义文案
	public String billSourceTypeId;
	public boolean waitInStore;
	public String planFinishTime;
	public String recommendBaoYangMileage;
}
