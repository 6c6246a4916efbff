/*
 * One attendance clock record with its photo, time, position, type and remark; type is kept as a
 * String.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class AttendanceCheckInDetail implements Serializable {

	private static final long serialVersionUID = -1240814158893242332L;
	public String picture;// 考勤照片
	public String dateCreated;// 考勤时间
	public String remark;// 迟到早退原因
	public Position position;// 考勤位置
	public String type;// 考勤类型
}
