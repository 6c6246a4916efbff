/*
 * Filter for listing stocktaking bills by state, time range, operator, creator, goods, bill code
 * or keyword, paged by start and max.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class InventoryListStocktakingBillsRequest implements Serializable {

    public String state;//0-盘点中；1-待差异处理；2-处理完成
    public String startTime;
    public String endTime;

    public String operatorId;
    public String goodsCode;
    public String goodsName;
    public String creatorId;
    public String inventoryStockTakingBillCode;

    public String key;
    public int start;
    public int max;
}
