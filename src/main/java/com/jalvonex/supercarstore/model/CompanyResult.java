/*
 * Serializable short company entry with an id, full name and short name.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class CompanyResult implements Serializable
{
	private static final long serialVersionUID = 1117832617431787823L;

	public String companyId;

	public String companyName;

	public String shortName;
}
