/*
 * Member card choice with its name, id and checked flag.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 会员卡选择
 * 
 */
public class MemberSelect implements Serializable {

	private static final long serialVersionUID = 3326772825356551725L;

	public String cardName;
	public boolean isChecked;
	public String cardId;

}
