/*
 * Serializable holder for a list of CarInfo vehicle records.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class ListCar implements Serializable{
	private static final long serialVersionUID = 1552646392780257251L;
	public List<CarInfo> carInfo;//车辆信息
}
