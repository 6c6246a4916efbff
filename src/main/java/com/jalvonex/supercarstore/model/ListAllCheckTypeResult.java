/*
 * Serializable pay-type option held as a State, with a flag for whether it is ticked.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class ListAllCheckTypeResult implements Serializable {
	private static final long serialVersionUID = -9016417898668952326L;
	public State payType;
	public boolean selected;//是否已经勾选
}
