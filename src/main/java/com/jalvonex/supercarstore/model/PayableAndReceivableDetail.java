/*
 * One row of a payable and receivable ledger, with balance, paid and owed amounts as strings.
 * Whether the bill date, code and id refer to an inventory-in bill or a transfer bill depends on
 * inventoryInAndOutType, so check that type before reading them.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class PayableAndReceivableDetail implements Serializable {


    /**
     * 结存
     */
    public String surplus;
    /**
     * 已还(支出)
     */
    public String paid;
    /**
     * 应还(收入)
     */
    public String total;
    /**
     * 门店
     */
    public Company associateCompany;
    /**
     * 入库日期 转调率为调入日期
     */
    public String inAndOutBillDate;
    /**
     * 单据编号 转调率为调拨单号
     */
    public String inventoryAllocateBillCode;
    /**
     * 单据id 转调率为调拨单id
     */
    public String inventoryAllocateBillId;
    /**
     * 转出转入类型(0代表入库;1代表转出;2代表转入;3代表调拨为0;如果是0则单据编号为入库单据编号，否则为转调单号)
     */
    public String inventoryInAndOutType;
}
