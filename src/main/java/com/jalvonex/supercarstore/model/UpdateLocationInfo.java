/*
 * Serializable location record: address parts as strings, coordinates as doubles, and updateTime
 * as a long that is 0 until set.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 更新位置返回信息
 */
public class UpdateLocationInfo implements Serializable {
	public String address;
	public String area;
	public String city;
	public double latitude;
	public double longitude;
	public String province;
	public long updateTime;// 系统时间戳
}
