/*
 * Serializable maintenance table with a header string and instruction rows, without
 * recommendations.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class MaintenanceInstructionsDetail implements Serializable{
    public String columns;
    public List<MaintenanceInstruction> maintenanceInstructions;
}
