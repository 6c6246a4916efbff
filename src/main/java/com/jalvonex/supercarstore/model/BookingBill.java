package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 预约
 * 
 */
public class BookingBill implements Serializable {
	/**
	 * date is separate from bookingTime; both are plain text.
	 */
	public String date;
	//    @param carNumber 车牌号
	public String carNumber;
	//    @param bookingServiceTypes 服务通知 多种用逗号分隔
	public String bookingServiceTypes;
	//    @param contactPhone 联系人电话
	public String contactPhone;
	//    @param contactRemark 联系人备注
	public String contactRemark;
	//    @param companyRemark 公司自定义文案
	public String companyRemark;
	//    @param cancelReason 取消原因
	public String cancelReason;
	//    @param bookingBillId 预约单号
	public String bookingBillId;
	//    @param bookingBillStateOption 预约状态
	public State bookingBillStateOption;
	/**
	 * bookingTime and arrivalTime are text; nothing here orders or compares them.
	 */
	public String bookingTime;
	public String arrivalTime;
	//    @param imagePath 客户图标
	public String imagePath;
	//    @param car 车辆信息
	public CarInfo car;
	//    @param isAlarm 提醒标识
	public boolean isAlarm;
	public String viewType;
}
