package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class AttendanceAddRequest implements Serializable {
	private static final long serialVersionUID = 4747236217954059860L;
	/**
	 * Unset type is 0, which is neither listed value.
	 */
	public int type;// 类型 1 上班 2 放假
	public String picture;// 考勤照片
	public Position position;// 考勤地址
	public String remark;// 申请备注
}
