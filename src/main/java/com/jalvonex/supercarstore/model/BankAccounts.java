/*
 * Company bank account used in reconciliation, keyed by accountId and described by number, holder
 * name and deposit bank.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 对账 公司账户列表
 * 
 */
public class BankAccounts implements Serializable {
	private static final long serialVersionUID = 3345044886380305480L;
	public String accountId;
	public String accountNumber;
	public String accountName;
	public String depositBank;

}
