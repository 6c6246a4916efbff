/*
 * Describes a whole package with its id, its sharing flag, its paid and total amounts kept as
 * strings, its duration as a TimeSpan, and its contents as a list of PackageItem.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class PackageItemDetail implements Serializable{
    /**
     * Serialization version id. Keep it fixed so that stored instances stay readable.
     */
    private static final long serialVersionUID = -3532945832642195923L;

    /**
     * 是否共享（0代表不共享；1代表共享）
     */
    public boolean isShare;
    /**
     * 套餐ID
     */
    public String packageId;
    /**
     * 套餐名称
     */
    public String packageName;
    /**
     * 支付金额
     */
    public String paid;
    /**
     * 总金额
     */
    public String total;
    /**
     * 套餐持续时间
     */
    public TimeSpan timeSpan;
    /**
     * 套餐描述
     */
    public String description;
    /**
     * 套餐里的服务和商品
     */
    public List<PackageItem> packageItems;
}
