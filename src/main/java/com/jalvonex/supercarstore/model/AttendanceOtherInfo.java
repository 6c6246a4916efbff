/*
 * Day count and attendance count, both strings, used for both the waiqin and the chuchai part of a
 * monthly summary.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 月度考勤 -- 外勤，出差
 * 
 */
public class AttendanceOtherInfo implements Serializable {
	private static final long serialVersionUID = -680113096352719343L;
	public String days;// 月度----出勤天数
	public String attendTimes;// 月度----出勤次数------外勤
}
