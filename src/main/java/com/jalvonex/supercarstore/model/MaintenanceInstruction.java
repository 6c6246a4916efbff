/*
 * Serializable maintenance row: a type name and the list of its item cells.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class MaintenanceInstruction implements Serializable{
    public String maintenanceItemName;//保养类型 如剩余保养
    public List<MaintenanceData> maintenanceDatas;//需要进行的项目
}
