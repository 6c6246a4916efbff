/*
 * A car brand node with its id, names and image, and its series nested beneath it.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

/**
 * 车辆品牌
 */
public class CarBrand implements Serializable{
    public String id;
    public String name;
    public String markedRedName;
    public String imagePath;
    public List<CarSeries> carSeriesList;
}
