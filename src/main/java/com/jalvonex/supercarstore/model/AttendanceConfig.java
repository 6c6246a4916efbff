/*
 * Attendance rules: the company position, the allowed distance, and the work days, whose list
 * starts empty rather than null.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.ArrayList;

public class AttendanceConfig implements Serializable {
	private static final long serialVersionUID = -4689870070929023468L;
	public Position companyPosition;// 公司位置
	public String deltaDistance;// 距离偏移量( 0 没有位置限制 单位米)
	public ArrayList<WorkDays> workDays = new ArrayList<WorkDays>();// 上班日
	public String deleteWorkDayIds;// 更新用来传被删除的上班日id 如：1，2，3
}
