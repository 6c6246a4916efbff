/*
 * Serializable result with suggested GoodsInventoryDetail entries and the StoreRoomDetail list of
 * rooms and locations.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class ListInventoryInLocationResult implements Serializable {
    public List<GoodsInventoryDetail> suggest;//根据配件的近期出库单中出现次数来提供的建议
    public List<StoreRoomDetail> storeRooms; //此车配件仓库下的所有库位。按关键字查询也返回。
}
