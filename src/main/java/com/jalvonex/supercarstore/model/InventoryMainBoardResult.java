/*
 * Counts shown on the inventory board, one InventoryMainboardNumItem per figure, such as pending
 * purchases, payments, stock-ins, alarms, returns, today's bills and work in progress.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class InventoryMainBoardResult implements Serializable{

    /**
     * Each field stays null until it is set.
     */
    public InventoryMainboardNumItem purchaseWaitCheckOut;//进销存采购单待出库数
    public InventoryMainboardNumItem waitPurchase;//待采购
    public InventoryMainboardNumItem toPay;//待付款数
    public InventoryMainboardNumItem waitInventoryIn;
    public InventoryMainboardNumItem alarm;//预警
    public InventoryMainboardNumItem purchaseOutWaitCheckOut;//进销存采购退货单待出库数
    public InventoryMainboardNumItem purchaseOutReturn;//供应商退货数
    public InventoryMainboardNumItem todayBills;//今日单据数
    public InventoryMainboardNumItem serving;//服务中
    public InventoryMainboardNumItem todayFinish;//今日完成
    public InventoryMainboardNumItem waitPicking;//其他待出库
    public InventoryMainboardNumItem otherOutInfo;//其他待出库数、内部领用待出库数、退货待出库数据
}
