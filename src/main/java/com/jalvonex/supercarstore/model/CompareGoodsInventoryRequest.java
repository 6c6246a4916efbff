/*
 * Wraps a list of stock-taking bill goods sent together for comparison.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class CompareGoodsInventoryRequest implements Serializable {
    public List<StockTakingBillGoods> compareGoods;
}
