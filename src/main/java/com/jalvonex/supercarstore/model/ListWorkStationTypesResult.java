/*
 * Result carrying one work station type option in a private field with a getter and setter; it
 * does not implement Serializable.
 */
package com.jalvonex.supercarstore.model;

public class ListWorkStationTypesResult {
    private BaseState workStationTypeOption;

    public BaseState getWorkStationTypeOption() {
        return workStationTypeOption;
    }

    public void setWorkStationTypeOption(BaseState workStationTypeOption) {
        this.workStationTypeOption = workStationTypeOption;
    }
}
