/*
 * One goods line in a transfer bill: requested and transferred quantity, transfer price, the
 * source store room stock, and target stock split into received and pending entries.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class AllocateBillGoods implements Serializable {
	public String allocateBillGoodsId;
	public float applyNum;//申请数量
	public float num;//调拨数量
	public String allocatePrice;
	//出库
	public StoreRoomInventoryInDetail fromStoreRoomInventory;//调出仓库
	//入库
	public List<StoreRoomInventoryInDetail> toStoreRoomInventoryInDetail;//调入仓库（已入库的数量）
	public StoreRoomInventoryInDetail toStoreRoomInventory;//调入仓库（待入库的数量）
	public GoodsBillDetail goods;
}
