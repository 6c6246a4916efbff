/*
 * Serializable map address detail: address components, formatted address, business area,
 * coordinate and city code.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class MapLocationResultDetail implements Serializable{
    public MapAddressComponent addressComponent;
    public String formatted_address;//格式化的地址。
    public String business;
    public MapLocation location;
    public String cityCode;
}
