/*
 * A category with id, name and itemType code, all strings, so comparisons must use string values.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class Category implements Serializable {
    private static final long serialVersionUID = 8517356502307058205L;
    public String categoryId; // 分类ID
    public String itemType; // 分类类型(1和商品，2是服务)
    public String name;
}
