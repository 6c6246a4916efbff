/*
 * Request carrying a maintenance item id, a common-use brand and a share flag.
 */
package com.jalvonex.supercarstore.model.request;

public class SaveCommonUseBrandRequest {
    private String maintenanceItemId;//施工项id
    private String commonUseBrand;//常用品牌

    /**
     * A Boolean, so it stays null until setShare is called, and getShare can return null.
     */
    private Boolean isShare;//是否共享

    public String getCommonUseBrand() {
        return commonUseBrand;
    }

    public String getMaintenanceItemId() {
        return maintenanceItemId;
    }

    public Boolean getShare() {
        return isShare;
    }

    public void setCommonUseBrand(String commonUseBrand) {
        this.commonUseBrand = commonUseBrand;
    }

    public void setMaintenanceItemId(String maintenanceItemId) {
        this.maintenanceItemId = maintenanceItemId;
    }

    public void setShare(Boolean share) {
        isShare = share;
    }
}
