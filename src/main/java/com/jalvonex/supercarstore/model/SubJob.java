/*
 * Job entry under a parent, with booleans for central ownership and sharing with all companies.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class SubJob implements Serializable {

	public String name;
	public String parentId;
	public String id;
	public boolean isBelongToCentralCompany;
	public boolean isShareAll;
	/**
	 * 如果不是分享给全部的企业
	 * 这个字段代表分享的企业id 以逗号分割
	 */
	public String companyIds;
	/**
	 * Count of companies shared with, kept as text.
	 */
	public String shareCompanyNum;
}
