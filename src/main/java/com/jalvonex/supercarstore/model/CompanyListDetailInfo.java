/*
 * Serializable company list row with an id, names, type, expiry time, telephone, version name,
 * leader and address.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class CompanyListDetailInfo implements Serializable
{
	public String companyId;
	public String companyName;
	public String shortName;
	public String companyType;
	public String expiredTime;
	public String telephone;
	public String versionName;
	public Leader leader;
	public String address;
}
