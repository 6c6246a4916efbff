/*
 * Carries the top-level categories used for discount setup, along with a flag telling whether that
 * list has been changed.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.ArrayList;

public class GoodsDiscountCategory implements Serializable {

    private static final long serialVersionUID = 3860076130239475520L;

    public ArrayList<GoodsCategory> goodsDiscountCategoryList;
    public boolean isModify;//是否已经被修改,真-被修改过，假-没有被修改过

}
