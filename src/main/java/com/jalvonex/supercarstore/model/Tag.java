/*
 * Selection flag paired with an int position.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class Tag implements Serializable {

	public boolean isSelected;
	public int position;
}
