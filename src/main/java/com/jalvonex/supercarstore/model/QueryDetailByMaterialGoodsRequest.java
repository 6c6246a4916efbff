/*
 * Request naming one material goods item by its id to fetch its detail.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class QueryDetailByMaterialGoodsRequest implements Serializable {
	public String materialGoodsId;
}
