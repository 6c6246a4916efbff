/*
 * Holds the id and name of one maintenance item as private fields, each with a getter and a
 * setter.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * One maintenance project (保养项目) of the store's maintenance settings.
 */
public class MaintenanceProjectBean implements Serializable {
    /**
     * Neither field is checked; the setters store null or empty values as they are given.
     */
    private String maintenanceItemId;
    private String maintenanceItemName;

    public String getMaintenanceItemId() {
        return maintenanceItemId;
    }

    public void setMaintenanceItemId(String maintenanceItemId) {
        this.maintenanceItemId = maintenanceItemId;
    }

    public String getMaintenanceItemName() {
        return maintenanceItemName;
    }

    public void setMaintenanceItemName(String maintenanceItemName) {
        this.maintenanceItemName = maintenanceItemName;
    }
}
