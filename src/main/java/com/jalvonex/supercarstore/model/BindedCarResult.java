package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * Car row in a client's binding list, with id, plate, type and an isChecked flag that is false by
 * default.
 */
public class BindedCarResult implements Serializable {

	private static final long serialVersionUID = 2899528740682923061L;
	public String carId;
	public String carNumber;
	public String type;
	public boolean isChecked;
}
