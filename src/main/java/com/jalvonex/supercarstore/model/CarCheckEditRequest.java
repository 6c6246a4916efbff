/*
 * Carries an edited car check: car, mileage, result, linked ids and its item list.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 车检编辑提交实体
 */
public class CarCheckEditRequest implements Serializable {
    private static final long serialVersionUID = 2841553788798609017L;
    public String carId;		// 车辆ID
    public String mileage;
    public String result;
    public String detectionId;		//车检单Id
	public String billId;		//车检单关联的消费单Id
    /**
     * Starts as an empty list, so callers can add items without a null check.
     */
    public List<CreateCheckRecordItem> detectionItems = new ArrayList<CreateCheckRecordItem>();
}
