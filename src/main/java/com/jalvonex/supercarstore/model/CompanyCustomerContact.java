/*
 * Serializable contact person with a job, name, phone, contact id and fax number.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class CompanyCustomerContact implements Serializable
{
	private static final long serialVersionUID = 388492175881597194L;

	public String job;

	public String name;

	public String phone;

	public String contactId;

	public String fax;
}
