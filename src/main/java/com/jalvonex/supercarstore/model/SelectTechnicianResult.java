/*
 * Wraps an ArrayList of Creator selections, which is null until assigned.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.ArrayList;

public class SelectTechnicianResult implements Serializable {
	public ArrayList<Creator> selectors;
}
