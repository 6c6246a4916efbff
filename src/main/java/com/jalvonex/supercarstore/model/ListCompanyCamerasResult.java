/*
 * Result holding a site option and a list of company camera beans in private fields behind plain
 * getters and setters. It does not implement Serializable, and the list getter hands back the
 * stored list itself.
 */
package com.jalvonex.supercarstore.model;

import java.util.List;

public class ListCompanyCamerasResult {

    private BaseState siteOption;
    private List<CompanyCamerasBean> companyCameras;

    public BaseState getSiteOption() {
        return siteOption;
    }

    public List<CompanyCamerasBean> getCompanyCameras() {
        return companyCameras;
    }

    public void setSiteOption(BaseState siteOption) {
        this.siteOption = siteOption;
    }

    public void setCompanyCameras(List<CompanyCamerasBean> companyCameras) {
        this.companyCameras = companyCameras;
    }

}
