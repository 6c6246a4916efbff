/*
 * Generic name, value and description triple, reused by SpecificationPayType as its pay type
 * option.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class Specification implements Serializable {

	private static final long serialVersionUID = -5949351514101772739L;
	public String name;
	public String value;
	public String desc;

}
