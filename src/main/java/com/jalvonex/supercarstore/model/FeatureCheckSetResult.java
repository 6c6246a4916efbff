/*
 * Serializable result combining the current version info, sellable feature packages, purchased
 * features, wallet balance as a string, and cloud storage data.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FeatureCheckSetResult implements Serializable{
	/**
	 * 当前套餐
	 */
	public CompanyVersionInfo versionInfo;
	/**
	 * 售卖套餐
	 */
	public ArrayList<DtoFeaturePackage> featurePackages;
	/**
	 * 已购买的功能点
	 */
	public List<DtoFeature> purchasedFeatures;
	/**
	 * 返回点币余额
	 */
	public String walletBalance;

	public CloudStorageBean cloudStorage;
}
