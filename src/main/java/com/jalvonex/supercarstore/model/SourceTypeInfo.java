/*
 * Bill source type record: id, name and creation date, plus three booleans for central ownership,
 * active state and sharing.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class SourceTypeInfo implements Serializable{

	public String billSourceTypeId;
	public String name;
	public String dateCreate;
	public boolean isBelongToCentralCompany;
	public boolean isActive;
	public boolean isShare;
}
