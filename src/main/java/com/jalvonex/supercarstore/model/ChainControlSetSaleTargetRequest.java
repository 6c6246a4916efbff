/*
 * Sends the ChainControlDetail entries whose sale targets are to be set.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class ChainControlSetSaleTargetRequest implements Serializable {
	public List<ChainControlDetail> saleTargets;
}
