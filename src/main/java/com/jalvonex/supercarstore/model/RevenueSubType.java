/*
 * A revenue subtype's id, name and type, all as strings.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class RevenueSubType implements Serializable{
	public String revenueSubtypeId;
	public String revenueSubtypeName;
	public String type;
}
