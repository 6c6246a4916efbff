/*
 * Serializable request naming one cloud goods item by its id.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class CloudGoodsDetailRequest implements Serializable
{
	public String cloudGoodsId;
}
