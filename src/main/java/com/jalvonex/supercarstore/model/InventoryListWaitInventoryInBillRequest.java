/*
 * Filter for bills waiting to be stocked in, by supplier, logistics details, a set of purchase
 * bill ids or keyword.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class InventoryListWaitInventoryInBillRequest implements Serializable {

    public String supplierId;//根据供应商查询
    public String logisticsBillCode;
    public String logisticsCompany;
    public List<String> purchaseBillIds;
    public String key;
    public int start;//分页起始位置
    public int max;//每页数量
}
