/*
 * Full booking view: car and model, booking and arrival times, state, service types, logs, notice,
 * remarks, contact phone and image.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 预约
 * 
 */
public class BookingDetail implements Serializable {
	public String carNumber;
	public CarInfo car;
	public String bookingTime;
	public String arrivalTime;
	public String bookingBillId;
	public State bookingBillStateOption;
	public ArrayList<State> bookingServiceTypeOptions;
	public ArrayList<BookingLog> logs;
	public ModelDetail modelDetail;
	public String notice;
	public String companyRemark;
	public String contactPhone;
	public String contactRemark;
	public String imagePath;
	/**
	 * Comma-joined form of the types that are also held as State entries in
	 * bookingServiceTypeOptions.
	 */
	public String bookingServiceTypes;// 多个通过逗号分隔
	public String cancelReason;
}
