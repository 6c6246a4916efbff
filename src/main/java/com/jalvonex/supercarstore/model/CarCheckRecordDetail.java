/*
 * Full detail of one car check: its items, the company, car identity, result, mileage and the
 * linked bill.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

/**
 * 车检详情
 */
public class CarCheckRecordDetail implements Serializable {
    private static final long serialVersionUID = -928774672277717599L;
    public String detectionId; //车检单id
    public List<CarCheckItem> detectionItems;
    public Company company;
    public String type; //是否开关，0-关，1-开
    public String carId;
    public String carNumber;
    public String result;
    /**
     * Mileage is a string here but an int in CarCheckRecordResult, so copying between them needs a
     * conversion.
     */
    public String mileage;
    public String dateCreated;
	public String billId;//消费单id
	public ModelDetail modelDetail;
}
