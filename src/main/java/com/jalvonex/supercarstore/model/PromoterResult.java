/*
 * A page of Promoter rows plus the row count, which is kept as a string.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class PromoterResult implements Serializable {
    /**
     * 返回条数
     */
    public String total;
    /**
     * 返回数据
     */
    public List<Promoter> rows;
}
