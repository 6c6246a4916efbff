package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * Lists the work stations; active limits it to those in use.
 */
public class ListWorkStationsRequest implements Serializable {
	public boolean active;

	public void setActive(boolean active) {
		this.active = active;
	}
}
