/*
 * Inventory base settings: automatic deduction, whether stock may go negative, and the overstock
 * period with its unit.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class InventoryBaseSettingRequest implements Serializable{

    public boolean isAutoDeduction;
    public boolean isAllowMinusInventory;
    public String overstockPeriod;//滞销时长数值
    public String overstockPeriodUnit;//滞销时长单位（1-月，2-年）
    public String storeRoomId;//仓库Id 可传可不传
}
