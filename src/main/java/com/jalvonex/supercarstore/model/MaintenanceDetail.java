/*
 * Serializable maintenance table: a header string, rows of maintenance instructions and
 * recommended maintenance info.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class MaintenanceDetail implements Serializable{
    public String columns;//表头，如：车公里数（公里）
    public List<MaintenanceInstruction> maintenanceInstructions;
    public RecommendMaintenanceInfo recommendMaintenanceInfo;
}
