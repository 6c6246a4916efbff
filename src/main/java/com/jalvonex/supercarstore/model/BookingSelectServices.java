/*
 * Selected maintenance reminders keyed by string; as a HashMap it keeps no order, and a repeated
 * key replaces the earlier State.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 预约选择的保养提醒
 * 
 */
public class BookingSelectServices implements Serializable {
	public Map<String, State> selcetItems = new HashMap<String, State>();
}
