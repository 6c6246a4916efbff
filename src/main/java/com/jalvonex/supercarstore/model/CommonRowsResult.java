/*
 * Generic serializable page of rows of type T with a string total and inventory count, summed
 * quantity and total cost strings.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class CommonRowsResult<T> implements Serializable
{
	public List<T> rows;
	public String total;
	public String inventoryCount;//SKU(库存数)
	public String inventoryTotalNum;//库存数合计
	public String inventoryPriceTotal;//总成本
}
