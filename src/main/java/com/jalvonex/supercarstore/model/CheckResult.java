/*
 * Serializable result holding an exist flag and a list of CompanyResult entries, each with a
 * company id, name and short name.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class CheckResult implements Serializable
{
	private static final long serialVersionUID = 6445273386518260899L;

	public boolean exist;

	public List<CompanyResult> registeredCompanies;
}
