/*
 * Request with four string fields: a work station id, a company camera id, a direction and a site.
 * Each getter returns null until its setter runs, and none of the setters checks its value.
 */
package com.jalvonex.supercarstore.model.request;

public class SetCompanyCameraRequest {
    private String workStationId;
    private  String companyCameraId;
    private  String direction;
    private String site;

    public String getCompanyCameraId() {
        return companyCameraId;
    }

    public String getDirection() {
        return direction;
    }

    public String getSite() {
        return site;
    }

    public String getWorkStationId() {
        return workStationId;
    }

    public void setCompanyCameraId(String companyCameraId) {
        this.companyCameraId = companyCameraId;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setWorkStationId(String workStationId) {
        this.workStationId = workStationId;
    }
}
