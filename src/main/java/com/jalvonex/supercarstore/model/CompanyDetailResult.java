/*
 * Serializable company customer detail with a name, CustomerType, phones, promoter, address, home
 * page, contacts, CustomerRank, remark and client id.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class CompanyDetailResult implements Serializable
{

	private static final long serialVersionUID = -8271618350176744562L;

	public String name;

	public CustomerType type;

	public String phone;

	public String telephone;

	public Promoter promoter;

	public String address;

	public String homePage;

	public List<CompanyCustomerContact> contacts;

	/**
	 * CompanyCustomerAddRequest sends rankId and typeValue as strings, but this result holds rank
	 * and type as objects.
	 */
	public CustomerRank rank;

	public String remark;

	public String clientId;
}
