/*
 * Request for a picking bill: the picking user, remark, material bill id and the goods picked.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class AddPickingBillRequest implements Serializable {
	public String inventoryInAndOutType;

	public String pickingUserId;

	public String remark;
	
	public String materialBillId;// 领料单Id

	public List<PickingBillGood> pickingBillGoods;
}
