/*
 * A page of CarItem rows with the total count carried as a string.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class CarListItem implements Serializable {
    private static final long serialVersionUID = -6345350075981121864L;
    public String total;
	public List<CarItem> rows;
}
