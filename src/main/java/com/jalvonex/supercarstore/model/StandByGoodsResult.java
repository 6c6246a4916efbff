/*
 * List wrapper for StandByGoods entries; the list is null unless assigned.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class StandByGoodsResult implements Serializable {

    private static final long serialVersionUID = 3192492627399885616L;
    public List<StandByGoods> standByGoodsList;
}
