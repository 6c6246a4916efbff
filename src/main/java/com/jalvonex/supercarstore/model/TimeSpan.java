/*
 * Validity period: a boxed unit code that may be null, a value kept as text, and a forever flag.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class TimeSpan implements Serializable {

	private static final long serialVersionUID = 7216804491291462334L;
	/**有效时间时间单位 1:年，2:月，3:周 4:日*/
	public Integer timeUnit;
	/**有效时间值*/
	public String validTimeValue;
	/**永久有效*/
	public boolean isValidForever;
	
}
