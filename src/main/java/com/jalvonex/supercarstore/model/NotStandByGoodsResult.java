/*
 * One page of goods that are not standing by, with the total as a string.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class NotStandByGoodsResult implements Serializable {

    public String total;

    public List<StandByGoods> rows;

    private static final long serialVersionUID = -3532945832642195923L;

}
