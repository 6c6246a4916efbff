/*
 * Links one goods id to its list of inbound inventory details.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class SuggestInventoryInDetail implements Serializable {
	public String goodsId;
	public List<GoodsInventoryDetail> inventoryInDetail;
}
