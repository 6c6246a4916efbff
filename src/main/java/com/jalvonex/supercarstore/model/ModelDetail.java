/*
 * Car model detail grouping brand, series, model, logo and a description.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 车型详情,记录品牌,车系,车型信息
 * 
 */
public class ModelDetail implements Serializable {
	public CarBrand brand;
	public CarSeries series;
	public CarModel model;
	public String description;
	public CarLogo logo;
}
