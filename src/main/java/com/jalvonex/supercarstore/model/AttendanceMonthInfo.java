/*
 * Monthly attendance summary with three sub-records: one AttendanceZuoban and two
 * AttendanceOtherInfo instances that share the same counting shape.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 月度考勤统计
 * 
 */
public class AttendanceMonthInfo implements Serializable {
	private static final long serialVersionUID = 5682205281058481490L;
	public AttendanceZuoban zuoban;
	public AttendanceOtherInfo waiqin;
	public AttendanceOtherInfo chuchai;
}
