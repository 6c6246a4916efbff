package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

/**
 * One row of a car check list result, holding the check's items, company, car and result.
 */
public class CarCheckRecordResult implements Serializable {
    private static final long serialVersionUID = 696515881734023731L;
    public String detectionId; //车检单id
	public String billId; //消费单id
    public List<CarCheckItem> items;
    public CompanyResult company;
    public String type; //是否开关，0-关，1-开
    public String carId;
    public String carNumber;
    public String result; //检测结果(1-通过，0-不通过)
    /**
     * Stored as an int, unlike the string mileage in CarCheckRecordDetail; it is 0 when never set.
     */
    public int mileage;
    public String dateCreated;
}
