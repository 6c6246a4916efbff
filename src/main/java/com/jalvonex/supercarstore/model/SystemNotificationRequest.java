/*
 * Start and max ints for a notification query, both 0 if unset.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class SystemNotificationRequest implements Serializable {

	public int start;
	public int max;
}
