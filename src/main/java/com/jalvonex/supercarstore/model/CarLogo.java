/*
 * A logo group with id, name and image, holding the car brands grouped under it.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

/**
 * 车辆logo分组
 */
public class CarLogo implements Serializable{
    public String id;
    public String name;
    public String imagePath;
    public List<CarBrand> carBrandList;
}
