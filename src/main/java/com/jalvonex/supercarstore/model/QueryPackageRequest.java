/*
 * Request naming the one service package to query, by the package's id.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class QueryPackageRequest implements Serializable {
	private static final long serialVersionUID = 2472909231280908385L;

	/**
	 * 所要查询的项目包
	 */
	public String packageId;
}
