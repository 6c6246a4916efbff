/*
 * Serializable partner search by keyword and optional state, paged by start row and row count.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class ListShareHolderRequest implements Serializable {
	public String key;//供货商信息
	public String state;//状态，（可不传，默认返回正常状态的合伙人和已邀请合伙人。传入INACTIVE表示返回已失效合伙人）（Y是内部供应商）
	public int start;//起始行
	public int max;//查询多少条
}
