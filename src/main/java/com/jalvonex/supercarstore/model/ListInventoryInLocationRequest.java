/*
 * Serializable lookup of store rooms and locations for one goods id, optionally by room id or by
 * name keywords.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

//入库调整画面/查询
public class ListInventoryInLocationRequest implements Serializable{
    public String goodsId;
    public String storeRoomId;//配件仓库ID
    public String storeRoomName;//配件仓库名称。按关键字查询时使用。
    public String locationName;//库位名称。按关键字查询时使用。
}
