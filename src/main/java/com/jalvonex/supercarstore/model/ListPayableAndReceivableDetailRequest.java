/*
 * Serializable query for trade records with one cooperating branch, filtered by time range,
 * allocation bill code, in/out type and received state, and paged by start and max.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

//大数据传入周期性合作网点列表获取交易记录
public class ListPayableAndReceivableDetailRequest implements Serializable{
    public String startTime;//开始时间,开始时间和结束时间都为空表示不限时间
    public String endTime;//结束时间,传入总结当前时间的
    public String associateCompanyId;//合作网点ID
    public String inventoryAllocateBillCode;//调拨单单号
    public String inventoryInAndOutType;//出入库单类型：INVENTORY_ALLOCATE:配件调拨，INVENTORY_PURCHASE_AND_PICKING:采购&领料,
    //INVENTORY_PURCHASE_RETURN:采购退货,INVENTORY_PICKING_RETURN:领料退货,若查询全部，则传空
    public Boolean isReceived;//是否已经收款：null是全部，true已收货，false是没有收货待收货
    /**
     * Boxed like isReceived, so it can stay null as well as hold true or false.
     */
    public Boolean isQueryAll;
    public int start;
    public int max;
}
