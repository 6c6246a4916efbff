/*
 * A bill seen from one goods item, holding a single goods line instead of a list, plus the
 * supplier and associated bill code.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**商品的入库单
 * */
public class InAndOutBillsByGoods implements Serializable {

    public SupplierDetail supplier;
    public String associateBillCode;
    public boolean isOldInAndOutBill;
    public String inventoryInAndOutBillId;
    public String inventoryInAndOutBillCode;
    public String inventoryInAndOutBillDate;
    public InAndOutBillGoods inventoryInAndOutGoods;
    public State inventoryInAndOutTypeOption;
}
