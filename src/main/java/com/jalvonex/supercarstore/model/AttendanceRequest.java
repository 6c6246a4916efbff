/*
 * Attendance query parameters naming a user, an attendance record and a year and month, all passed
 * as strings.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 考勤请求信息
 * 
 */
public class AttendanceRequest implements Serializable {
	private static final long serialVersionUID = -2095496167553229064L;
	public String userId;
	public String attendanceId;
	public String year;
	public String month;


}
