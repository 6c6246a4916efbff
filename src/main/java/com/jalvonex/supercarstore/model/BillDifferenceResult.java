/*
 * BillDifference entries plus a hasDifference flag, which is false on a new instance.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 开单与领料数量差异结果
 * 
 */
public class BillDifferenceResult implements Serializable {
	public ArrayList<BillDifference> difference;
	public boolean hasDifference;
}
