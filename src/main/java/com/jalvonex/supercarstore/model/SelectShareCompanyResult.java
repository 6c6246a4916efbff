/*
 * Wraps the list of chosen Company entries, which is null until assigned.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class SelectShareCompanyResult implements Serializable {
	public List<Company> selectCompanyList;
}
