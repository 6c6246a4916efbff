/*
 * Result holding a type option and a list of WorkplaceDetail work stations behind plain getters
 * and setters. It does not implement Serializable, and the list getter hands back the stored list
 * itself.
 */
package com.jalvonex.supercarstore.model;

import java.util.List;

public class ListWorkStationsResult {

    private BaseState typeOption;
    private List<WorkplaceDetail> workStations;


    public BaseState getTypeOption() {
        return typeOption;
    }

    public List<WorkplaceDetail> getWorkStations() {
        return workStations;
    }

    public void setTypeOption(BaseState typeOption) {
        this.typeOption = typeOption;
    }

    public void setWorkStations(List<WorkplaceDetail> workStations) {
        this.workStations = workStations;
    }

}
