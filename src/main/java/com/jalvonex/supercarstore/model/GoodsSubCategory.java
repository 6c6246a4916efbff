/*
 * Second-level goods category held inside GoodsCategory, with its icon, cloud category id and
 * goods count.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class GoodsSubCategory implements Serializable {

    private static final long serialVersionUID = 2148367618192843264L;
    public String categoryId;
    public String name;
    public String thumbnail;
    public String cloudCategoryid;
    public int goodsNum;
}
