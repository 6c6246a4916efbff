/*
 * Filter for goods or service queries by id, category, brand, member card, keyword or service
 * item, paged by start and max.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 商品服务请求
 */

public class GoodsServiceRequest implements Serializable {

    private static final long serialVersionUID = -6481947442662002084L;
    public String serviceId;//服务id
    public String goodsId;//商品id
    public String categoryId;//分类id
    public String brandId;//是否需要品牌 1-代表需要 品牌id的值代表品牌id
    public String cardId;//会员卡id
    public String key;
    /**
     * Defaults to true unless a caller clears it.
     */
    public boolean isActive = true;//是否是收费/快速消费
    public String serviceItemId;
    public int start;
    public int max;

}
