/*
 * Serializable request naming one company by its id.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class CompanyDetailInfoRequest implements Serializable
{
	public String companyId;
}
