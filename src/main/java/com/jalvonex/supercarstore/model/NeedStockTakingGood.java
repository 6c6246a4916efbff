/*
 * Goods awaiting stock-taking, with stock count, goods data and stock-take id.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

//待盘点仓库货品
public class NeedStockTakingGood implements Serializable {

    private static final long serialVersionUID = -1917536121806236468L;
    public int inventoryNum; // 库存量
    public GoodsBillDetail goods; // 货品信息
    public String inventoryId; // 盘点ID

    /**
     * Creates an empty goods object, so its fields can be set without a null check.
     */
    public NeedStockTakingGood() {
        goods = new GoodsBillDetail();
    }

}
