/*
 * Serializable pairing of a pay-type State with a checked flag.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class CheckTypeResult implements Serializable
{
	private static final long serialVersionUID = -9016417898668952326L;
	/**
	 * Starts as a new State, so payType is not null unless it is reassigned.
	 */
	public State payType = new State();//默认
	public boolean isChecked;
}
