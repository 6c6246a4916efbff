package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * The province, city and district of a geocoded map position.
 */
public class MapAddressComponent implements Serializable {
    public String province;
    public String city;
    public String district;
}
