/*
 * Attendance records in a list that starts empty, plus monthInfo, which stays null until set.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.ArrayList;

public class AttendanceListResult implements Serializable {
	private static final long serialVersionUID = 3244257597183590279L;
	public ArrayList<AttendanceDetail> details = new ArrayList<AttendanceDetail>();// 考勤记录
	public AttendanceMonthInfo monthInfo;// 考勤信息
}
