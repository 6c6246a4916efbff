/*
 * Lists cloud tag and goods ids, scoped to one car id, for a supplier count query.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class SaleSupplierCountRequest implements Serializable {
	public List<String> cloudTagIds;
	public List<String> cloudGoodsIds;
	public String carId;
}
