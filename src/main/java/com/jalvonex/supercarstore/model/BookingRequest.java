/*
 * Booking save and query payload: car, client, contact, remarks, booking time, cancel reason,
 * reminder id, time range, switch settings, model and selected services.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 预约保存
 * 
 */
public class BookingRequest implements Serializable {
	public String carId;
	public String carNumber;
	public String clientId;
	public String contactPhone;
	public String contactRemark;
	public String companyRemark;
	public String bookingTime;
	public String bookingBillId;
	public String cancelReason;
	public String remindingId;
	public String startTime;
	public String endTime;
	public String switchSettingDate;
	public ArrayList<BookingSwitchSetting> bookingSwitchSettingList;
	public String wechatBinding;
	public ModelDetail modelDetail;
	/**
	 * A boxed Boolean, so it can be null as well as true or false.
	 */
	public Boolean selected;
	public ArrayList<String> bookingServices;
}
