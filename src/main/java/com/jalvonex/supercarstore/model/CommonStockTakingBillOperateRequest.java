/*
 * Serializable request naming a stocktaking bill together with an invalidation reason.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class CommonStockTakingBillOperateRequest implements Serializable
{
	public String inventoryStocktakingBillId;
	public String invalidReason;
}
