/*
 * Serializable request naming one feature to enable.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class FeatureRequest implements Serializable {
	/**
	 * 开通的功能点（特性）
	 */
	public String feature;
}
