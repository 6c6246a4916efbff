/*
 * Wraps a list of Company entries, which is null until assigned.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class SelectCompanyListResult implements Serializable {
	public List<Company> companyList;
}
