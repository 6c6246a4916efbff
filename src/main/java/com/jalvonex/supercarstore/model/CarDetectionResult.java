/*
 * A car's check result with current and previous mileage, its category items and the linked bill.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

/**
 * 车辆获取车检结果
 */
public class CarDetectionResult implements Serializable{
	public String detectionId;// 车检单id
	public String carId;// 车辆id
	public String mileage;// 本次检测的里程(km)
	public String lastMileage;//上次检测的里程(km)
	public List<DetectionCategoryItem> detectionItems;
	public String result;// 检测结果(1-通过，0-不通过)
	public String billId;//消费单ID
}
