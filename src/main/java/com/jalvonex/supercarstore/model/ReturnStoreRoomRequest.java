/*
 * Returns goods to a supplier; total and paid are strings while discount is a float, and the goods
 * are listed as GoodsBillDetail.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ReturnStoreRoomRequest implements Serializable {
	public String supplierId;
	public String total;
	public float discount;
	public String paid;
	public String payType;
	public String remark;
	public ArrayList<GoodsBillDetail> returnGoods;
}
