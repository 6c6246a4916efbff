/*
 * Returns material goods for a user with a reason, listing each line as a ReturnMaterialGoods.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class ReturnMaterialRequest implements Serializable {
	public String materialGoodsId;
	public String userId;
	public String returnReason;
	public List<ReturnMaterialGoods> returnMaterialGoods;
}
