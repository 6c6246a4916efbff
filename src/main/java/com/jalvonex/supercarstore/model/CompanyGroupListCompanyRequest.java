/*
 * Serializable request holding a parent id and an id.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class CompanyGroupListCompanyRequest implements Serializable
{
	public String parentId;
	public String id;
}
