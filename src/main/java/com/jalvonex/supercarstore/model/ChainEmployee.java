/*
 * One chain employee: account id, real name, job number, head icon and phone.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class ChainEmployee implements Serializable{
	public String accountUserId;
	public String realName;
	public String jobNumber;
	public String headicon;
	public String phone;
}
