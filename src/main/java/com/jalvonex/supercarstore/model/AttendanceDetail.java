package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class AttendanceDetail implements Serializable {
	private static final long serialVersionUID = -2299319013752015648L;
	public String endWorkTime;// 下班时间 字符串（时分）
	public String startWorkTime;// 上班时间
	public String type;// 考勤类型
	public String state;// 当前记录考勤状态 1 正常考勤 2 此记录没有设置考勤 null 为休息日 3 有此记录
	public String attendTimes;// 当天签到签退次数
	public String workDay;// 当前记录日期
	public String stateDesc;// 自定义上下班时的当前考勤时长（小时）
	/**
	 * Defaults to false when absent.
	 */
	public boolean holiday;// true 休假
	/**
	 * Hours as doubles, so fractions like 0.5 mean half an hour late.
	 */
	public double lateHour;// 迟到时长（小时）
	public double leaveEarlyHour;// 早退时长（小时）
	public String attendanceId;// 考勤记录id
}
