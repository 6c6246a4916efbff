/*
 * Serializable holder pairing a category's ids and name with its subcategories, typed as a List
 * rather than the ArrayList that GoodsCategory uses.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class GoodsCategoryDetail implements Serializable {

    private static final long serialVersionUID = -4302893718005261822L;
    public String categoryId;
    public String name;
    public String cloudCategoryId;
    public List<GoodsSubCategory> subCategories;
}
