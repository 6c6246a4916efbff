/*
 * One stock entry of a goods item in a storage room, with inventory ids, current and total
 * quantities, total price, member prices and location.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class InventoryGoodsItem implements Serializable {

    public String inventoryId;
    public StoreRoomDetail storeRoom;
    public String inventoryInDetailId;
    public float inventoryNum;
    public float inventoryTotalNum;
    public String inventoryTotalPrice;
    public GoodsBillDetail goods;
    public MemberPriceGoods memberPriceInfo;//商品会员服务价格列表，会员卡消费时有值，其他无值
    public String inventoryInBillCode;
    public Location location;//仓位，无仓位时，该字段为空
}
