/*
 * One car series, identified by id and name, as nested under a CarBrand.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 车辆系列
 */
public class CarSeries implements Serializable{
    public String id;
    public String name;
}
