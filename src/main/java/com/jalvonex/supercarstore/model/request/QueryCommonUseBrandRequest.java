/*
 * Request carrying one maintenanceItemId string, set and read through a plain getter and setter.
 */
package com.jalvonex.supercarstore.model.request;

public class QueryCommonUseBrandRequest {
    private String maintenanceItemId;
    public String getMaintenanceItemId() {
        return maintenanceItemId;
    }

    public void setMaintenanceItemId(String maintenanceItemId) {
        this.maintenanceItemId = maintenanceItemId;
    }

}
