/*
 * A page of QueryPayTypeDetail rows, with the count kept as a string.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class PayTypeDetailResult implements Serializable {
    /**
     * 本页总数量
     */
    public String total;
    /**
     * 返回列表数据
     */
    public List<QueryPayTypeDetail> rows;
}
