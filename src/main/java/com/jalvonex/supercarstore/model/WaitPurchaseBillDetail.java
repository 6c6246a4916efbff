/*
 * Serializable replenishment line: the goods, car and bill it belongs to, quantity and stock total
 * as floats, a hasPurchase flag and a Suggest.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class WaitPurchaseBillDetail implements Serializable {

    public String materialGoodsId;
    public State materialGoodsStateOption;// 待采购、待审核、已完成、已作废、退回
    public CarInfo car;// 车辆信息
    public String billId;// 工单ID
    public String billCode;// 工单编号
    public String billDateCreated;// 工单创建时间（补货单录入到哪个工单）
    public GoodsBillDetail goods;// 商品信息
    public float num;// 补货数量
    public float inventoryTotalNum;// 货源总数
    public boolean hasPurchase;// 是否已添加到购物车
    public Suggest suggest;// 建议

}
