/*
 * Serializable selectable condition entry with an id, titles, a company id and an isCheck flag.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class ClientConditionChild implements Serializable
{
	public String id;
	public String commonTitle;
	public String name;
	public String companyId;
	public boolean isCheck;
}
