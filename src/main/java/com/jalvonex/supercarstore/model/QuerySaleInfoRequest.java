/*
 * Paged sales-info query for one company and car, filtered by cloud goods type, goods id or tag
 * id, with order and orderType strings, paged by start and max.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class QuerySaleInfoRequest implements Serializable {
    public String companyId;
    public String carId;
    public String cloudGoodsType;	//"GOODS", "SERVICEITEM"
    public String cloudGoodsId;
    public String cloudTagId;
    public String order;
    public String orderType;
    public int start;
    public int max;
}
