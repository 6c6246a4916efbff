/*
 * Serializable request that identifies a cloud category to download by its type, id and parent id.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class DownloadCategoryRequest implements Serializable {
    /**
     * 云端分类类型， 1=商品，2=门店服务
     */
    public String cloudCategoryType;
    public String cloudCategoryId;
    public String parentId;
}
