/*
 * Serializable stock in/out bill filter with a time range, car plate, goods name and code, a list
 * of in/out types so several can be chosen, the bill code, a supplier and an operator.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class CommonFilterInAndOutBillInfo implements Serializable
{
	public String startTime;
	public String endTime;
	public String carNumber;//车牌号
	public String goodsName;//商品名称
	public String goodsCode;//商品编号
	public List<State> inventoryInAndOutType;//出入库类型
	public String inventoryInAndOutBillCode;
	public SupplierDetail supplierDetail;//供应商
	public Employee operator;//操作人
}
