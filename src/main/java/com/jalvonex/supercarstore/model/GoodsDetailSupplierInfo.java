/*
 * Links one supplier to the date and unit price of the last purchase from it, both kept as
 * strings.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class GoodsDetailSupplierInfo implements Serializable {
    /** 供应商 **/
    public SupplierDetail supplier;
    public String lastPurchaseDate;//上一次采购日期
    public String lastPurchasePrice;//上一次采购单价
}
