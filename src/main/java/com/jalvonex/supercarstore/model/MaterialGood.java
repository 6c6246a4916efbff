/*
 * Carries one goods line through purchase, picking, inventory-in, stock-take and direct-outbound
 * screens as a single set of public fields. Which fields are filled depends on the bill the line
 * came from. Quantities are floats and prices are strings. clone makes a shallow copy, so lists
 * and nested objects stay shared with the original.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class MaterialGood implements Serializable, Cloneable {

    public String materialGoodsId;
    public GoodsBillDetail goods;
    public float num;
    public String price;// 价格
    public Location location;
    public StoreRoomDetail storeRoom;//最后使用的仓库号,
    public StoreRoomInventory storeRoomInventory;//获取库存
    public String alarmNum;//库存报警量
    public boolean hasPurchase;// 是否执行采购操作

    public String carNumber; // 车牌号
    public String carId;
    public String lastPurchasePrice;// 上次采购
    public Suggest suggest;

    public List<String> purchaseBillIds;

    public List<GoodsInventoryDetail> goodsInventoryDetailList; // 从采购单进过来的货品具有这个列表，当前货品所有仓位的所有库存信息
    public GoodsInventoryDetail inventoryDetail; // 从维修单或者出库单进过来的货品具有这个对象，当前货品指定仓位的库存信息
    public float pickedNum; // 从维修单或者出库单进过来的货品具有这个字段，从该仓位领取的数量
    public float inventoryTotalNum; // 从维修单或者出库单进过来的货品具有这个字段，当前货品所有仓位的库存数量
    public String otherInventoryOutBillGoodsId; // 仓库直出单货品主键Id
    public State materialGoodsStateOption; // 领料单货品状态

    public String totalCostPrice;//总成本 非接口字段，用于显示用

    public List<InventoryInGoods> inventoryInGoods;//入库单里的货品信息
    public List<PurchaseBillGoods> purchaseBillGoods;//采购单里的货品信息

    public int sequence; //序号
    public String inventoryId; // 仓库盘点货品，盘点的主键ID
    public String inventoryInBillCode;//入库单编码,若为自增，则删除
    public String inventoryInDetailId;//入库记录Id
    public String inventoryInDetailCode;//入库记录编码

    //自定义数据--start
    public CarInfo car; // 根据维修单的信息 或 独立出库单的信息  保存登记车辆相关数据，用于请领备料出库之后需要重新计算Gride一些自定义视图的数据
    //自定义数据--end

    public boolean isSelected; // 是否被选中

    public boolean isCanSelect; // 是否可被点击选择

    public String goodsId;
    public String purchaseBillId; // 采购单的ID
    public String purchaseBillGoodsId; // 采购单明细id，生成入库单主明细需要
    public float purchaseBillGoodsWaitInventoryInNum; // 采购待入库数量

    public MaterialGood() {
    }

    /**
     * Object.clone copies primitives by value, but every reference field (goods, location, the
     * lists) still points at the original's objects, so changing a nested list through the copy
     * changes both. Because the class implements Cloneable, Object.clone does not throw here; the
     * null return would only come from the catch branch.
     */
    @Override
    public Object clone() {
        MaterialGood obj = null;
        try {
            obj = (MaterialGood) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return obj;
    }

}
