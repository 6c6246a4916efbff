/*
 * Serializable company customer payload with a name, type value, phone, promoter id, address,
 * telephone, home page, contacts, remark, rank id and client id.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class CompanyCustomerAddRequest implements Serializable
{

	private static final long serialVersionUID = 7833246152889071757L;

	public String name;

	public String typeValue;

	public String phone;

	public String promoterId;

	public String address;

	public String telephone;

	public String homePage;

	public List<CompanyCustomerContact> contacts;

	public String remark;

	public String rankId;//客户等级

	public String clientId;
}
