/*
 * Wraps a list of CarInfo entries so they serialize as one object.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class CarRow implements Serializable {
    private static final long serialVersionUID = 5118072283710330783L;
	public List<CarInfo> carInfo;
}
