/*
 * Plain serializable holder for one top-level goods category, carrying its discount, goods count
 * and nested GoodsSubCategory list.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.ArrayList;

public class GoodsCategory implements Serializable {

    private static final long serialVersionUID = 275443224996934711L;
    public String categoryId;
    public String cloudCategoryId;
    public String name;
    public String thumbnail;//图标
    public float discount;//折扣
    /**
     * Null until filled, because no default list is created here.
     */
    public ArrayList<GoodsSubCategory> subCategories;
    public int goodsNum;

    //用于折扣的一级分类列表
    public String goodsDiscountCategoryId;//商品折扣一级分类Id
}
