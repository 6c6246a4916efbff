/*
 * Serializable vehicle model filter holding logo, brand and series ids and a description.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class CommonFilterModelDetail implements Serializable
{
	public String logoId;
	public String brandId;
	public String seriesId;
	public String description;
}
