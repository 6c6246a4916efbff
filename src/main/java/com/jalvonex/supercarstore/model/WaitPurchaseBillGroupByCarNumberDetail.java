/*
 * Serializable group of MaterialGood entries keyed by car id, car number and creation date, with a
 * model and a selection flag.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class WaitPurchaseBillGroupByCarNumberDetail implements Serializable {
    public String materialBillId;
    public String carId;// 汽车ID
    public String carNumber;// 车牌号码

    public ModelDetail modelDetail;// 车型信息
    // 车牌号码所属补货商品列表信息
    public List<MaterialGood> materialGoods;

    public String dateCreated;//添加同样的补货单规则(车牌和时间都一样的才能重复添加)
    public String uniqueId;//车牌号码是空值，不是车辆的时候需要该字段

    public boolean isSelected;// 是否选中
}
