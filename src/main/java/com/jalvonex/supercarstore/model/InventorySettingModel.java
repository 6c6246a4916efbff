/*
 * Serializable inventory settings: the overstock period with its unit, the auto-deduction and
 * negative-stock switches, and the chosen store room by name and id.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class InventorySettingModel implements Serializable{
    private static final long serialVersionUID = -3922458784882482443L;
    public String overstockPeriod;//滞销期限
    public String overstockPeriodUnit;//滞销期限单位
    public boolean isAutoDeduction;//自动扣减
    public boolean isAllowMinusInventory;//允许负库存
    public String storeRoomName;//仓库
    public String storeRoomId;//仓库
}
