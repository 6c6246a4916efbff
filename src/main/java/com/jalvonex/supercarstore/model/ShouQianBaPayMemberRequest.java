package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 收钱吧项目：会员付款调用
 *
 */
public class ShouQianBaPayMemberRequest implements Serializable {
	/**
	 * operationType decides which fields below are required, as the notes on clientPhone and
	 * operationType say.
	 */
	public String totalAmount;
	/**
	 * 操作人
	 */
	public String dynamicId;
	/**
	 * 车主手机号 operationType传 1：必传 2：必传
	 */
	public String clientPhone;
	/**
	 * 操作类型， operationType传 1：必传 2：传Null
	 */
	public String operationType;

}
