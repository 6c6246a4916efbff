/*
 * Holds one reminder record as public fields with no behaviour of its own. It nests the related
 * car, bill, booking, insurance, creator, contact and log objects. Java serialization of an
 * instance succeeds only when each non-null nested object is itself serializable.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class Reminding implements Serializable{
	public String remindingId;
	public String title;
	public String remindTime;
	public String detail;
	public String endTime;
	public boolean isMulti;
	public State typeOption;
	public State stateOption;
	public String closeTime;
	public String closeReason;
	public CarInfo car;
	public BillDetail bill;
	public BookingDetail booking;
	public Insurance insurance;
	public Creator createOwner;
	/**
	 * billId and carId sit beside the nested bill and car objects, so each can be filled on its
	 * own and nothing here keeps the two forms in step.
	 */
	public String billId;
	public String carId;
	public boolean onlyForSelf;
	public boolean needRemind;
	public String reason;
	
	public String recommendBaoYangMileage;
	public boolean isRead;
	public List<RemindingLog> logs;
	public String lastComeDay;
	public String lastMileage;
	public String mileage;
	public Contact contact;
	public String validDate;
	public List<CarCheckItem> detectionJsonResult;
}
