/*
 * Brand, logo and series chosen together, plus a markedRedName string and an image path.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class SelectCarTypeResult implements Serializable{
	public CarBrand brand;
	public CarLogo logo;
	public CarSeries series;
	public String markedRedName;
	public String imagePath;
}
