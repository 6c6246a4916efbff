/*
 * Delivery address with receiver id, name and phone, then province, city and country levels, each
 * as an area id with its name, plus a detail line.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class DeliveryAddressDetail implements Serializable {
    public String receiverAddressId;
    public String receiverName;
    public String receiverPhone;


    public String provinceAreaId;
    public String provinceAreaName;
    public String cityAreaId;
    public String cityAreaName;
    public String countryAreaId;
    public String countryAreaName;
    public String detailAddress;
}
