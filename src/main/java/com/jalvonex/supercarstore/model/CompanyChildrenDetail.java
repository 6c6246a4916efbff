/*
 * Serializable child company summary with an id, full and short name, position and a list of
 * picture URLs.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class CompanyChildrenDetail implements Serializable
{
	public String companyId;
	public String companyName;
	public String shortName;
	public Position position;
	public List<String> companyPicturesUrls;
}
