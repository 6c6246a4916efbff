package com.jalvonex.supercarstore.model.request;

import java.io.Serializable;

/**
 * One opening of an ad: which ad, by whom, from when to when and where. Kept in LocalStore until
 * the ad report sends it.
 */
public class AdClickDetailBean implements Serializable {
    private String adNodeId;
    private String title;
    private String phone;
    private String startTime;
    private String endTime;
    private AdClickDetailLocationBean position;

    public void setAdNodeId(String adNodeId) {
        this.adNodeId = adNodeId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setPosition(AdClickDetailLocationBean position) {
        this.position = position;
    }
}
