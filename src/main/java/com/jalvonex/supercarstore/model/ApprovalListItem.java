/*
 * One pending-approval entry: the applicant's id, name, phone, post and request time, plus the
 * approval state, approval time and approver name.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class ApprovalListItem implements Serializable {
	private static final long serialVersionUID = -1439794364015360548L;
	public String pendingApprovalUserId;// 人员id
	public String realName;// 员工姓名
	public String phone;// 电话
	public String post;// 岗位
	public String requestTime;// 申请时间
	public String state;// 值1/2 (未审批/已审批，代表是否需要高管审批，并不代表当前人员岗位审批状态)
	public String approvalTime;// 审批时间(高管没有审批就是空)
	public String approvalUserRealName;
}
