/*
 * isVip and isBindWechatOpenId are Boolean wrappers, so they can hold null as a third state
 * besides true and false.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class SelectConditionResult implements Serializable {
	public Company selectedCompany;
	public BaseState selectedDateState;
	public Boolean isVip;
	public Boolean isBindWechatOpenId;
}
