package com.jalvonex.supercarstore.model.request;

import java.io.Serializable;

/**
 * Where an ad was opened: the address and its coordinates, as text.
 */
public class AdClickDetailLocationBean implements Serializable {
    private String desc;
    private String latitude;
    private String longitude;

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
