/*
 * Pairs a total, kept as text, with a Specification describing the pay type option.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class SpecificationPayType implements Serializable {

	private static final long serialVersionUID = 6981466648133439626L;

	public String total;
	public Specification payTypeOption;

}
