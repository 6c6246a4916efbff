/*
 * Request carrying the list of material goods that are waiting to be stocked in.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class QuerySuggestInventoryInDetailRequest implements Serializable {
	/**
	 * 待入库物料的数据
	 */
	public List<MaterialGood> suggestInventoryInDetails;
}
