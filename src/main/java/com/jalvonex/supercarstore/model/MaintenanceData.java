/*
 * Serializable maintenance grid cell: item name, done flag, highlight flag and mileage string.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class MaintenanceData implements Serializable{
    public String tv_maintenanceItemName;//列表（如空调滤芯）
    public boolean needMaintenance;//是否完成保养
    public boolean needHighlight;//是否需要高亮
    public String mileage;//里程数
}
