/*
 * Result with two lists of goods bill details, one for cloud goods and one for cloud tags.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class QuerySaleSupplierCountResult implements Serializable {
    public List<GoodsBillDetail> cloudGoodsList;
    public List<GoodsBillDetail> cloudTagList;
}
