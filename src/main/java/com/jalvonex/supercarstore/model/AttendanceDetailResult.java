/*
 * Wraps check-in records in a list that starts empty rather than null.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.ArrayList;

public class AttendanceDetailResult implements Serializable {
	private static final long serialVersionUID = 8237247143334308333L;
	public ArrayList<AttendanceCheckInDetail> details = new ArrayList<AttendanceCheckInDetail>();// 考勤详情什么时候打卡
}
