/*
 * Sends one decision for a pending user, using the state codes noted below.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class ApprovalRequest implements Serializable {
	private static final long serialVersionUID = 3649145584737719761L;
	public String pendingApprovalUserId;
	public int state;// 审批状态( 0-未审批   1-批准 2-驳回)
}
