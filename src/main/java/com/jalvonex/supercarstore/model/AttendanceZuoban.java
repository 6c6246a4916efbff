/*
 * Monthly counters for one attendance category, all strings: normal days, late and early-leave
 * counts with their hour totals, attendance times and exception days.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 月度考勤 -- 坐班
 * 
 */
public class AttendanceZuoban implements Serializable {
	private static final long serialVersionUID = 4950506378789634040L;
	public String normalDays;
	public String lateTimes;
	public String totalLateHours;
	public String earlyLeave;
	public String totalEarlyLeaveHours;
	public String attendTimes;
	public String exceptionDays;
}
