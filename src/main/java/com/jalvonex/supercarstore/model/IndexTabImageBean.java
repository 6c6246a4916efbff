/*
 * Holds icon strings for the five main tabs, kept private behind plain getters and setters. Each
 * setter only stores its argument and each getter returns it unchanged, with no checks or
 * defaults, so an icon that was never set reads as null.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class IndexTabImageBean implements Serializable {

    private String workbenchIcon;//开单page图标
    private String storeIcon;//仓库page图标
    private String receptionCarIcon;//接车page图标
    private String messageIcon;//消息page图标
    private String discoverIcon;//发现page图标

    public String getDiscoverIcon() {
        return discoverIcon;
    }

    public String getMessageIcon() {
        return messageIcon;
    }

    public String getReceptionCarIcon() {
        return receptionCarIcon;
    }

    public String getStoreIcon() {
        return storeIcon;
    }

    public String getWorkbenchIcon() {
        return workbenchIcon;
    }

    /**
     * Setters accept any value, including null or an empty string.
     */
    public void setDiscoverIcon(String discoverIcon) {
        this.discoverIcon = discoverIcon;
    }

    public void setMessageIcon(String messageIcon) {
        this.messageIcon = messageIcon;
    }

    public void setReceptionCarIcon(String receptionCarIcon) {
        this.receptionCarIcon = receptionCarIcon;
    }

    public void setStoreIcon(String storeIcon) {
        this.storeIcon = storeIcon;
    }

    public void setWorkbenchIcon(String workbenchIcon) {
        this.workbenchIcon = workbenchIcon;
    }
}
