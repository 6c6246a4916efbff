/*
 * Quantity gap for one goods item between what the bill lists and what was drawn as material;
 * floats allow fractional quantities.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 开单与领料数量差异
 * 
 */
public class BillDifference implements Serializable {
	public String goodsId;
	public String goodsName;
	public float billNum;
	public float materialNum;
}
