/*
 * Request to return a deposit bill, with the return and deduction amounts as strings plus pay type
 * fields.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class ReturnDepositRequest implements Serializable{
	
	private static final long serialVersionUID = -9194079999457653345L;
	public String depositBillId;
	public String returnAmount;
	public String deductionAmount;
	public String remark;
	public String payType;
	public String customPayTypeId;
}
