package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

/**
 * Submits check items for a car; showType picks the kind, and items travel in two separate lists.
 */
public class CarCheckRequest implements Serializable{
    public String detectionId;  //车检ID
    public String carId;		// 车辆ID
    public String showType; //类型 carCheck-车检 baoyang-保养 appointment-行车
    public List<CarCheckItem> detectionItems;
    public List<CarCheckItem> carDetectionCategories;
}
