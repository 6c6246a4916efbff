/*
 * Plain request, not Serializable, naming a feature package and a payment sign type.
 */
package com.jalvonex.supercarstore.model;

public class FeatureBoughtRequest {
	/**
	 * 购买版本中多种付费方式
	 */
	public int signType;//标志：0红包，1微信，2支付宝
	/**
	 * 版本类型
	 */
	public String featurePackage;
}
