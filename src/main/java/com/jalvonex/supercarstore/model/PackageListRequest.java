/*
 * Paged keyword query for packages. Unset start and max stay at the int default of 0, and key
 * stays null.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class PackageListRequest implements Serializable {
    private static final long serialVersionUID = 4467996224412633414L;

    /**
     * 关键字检索
     */
    public String key;
    /**
     * 查询起始索引
     */
    public int start;
    /**
     * 查询最大页长度
     */
    public int max;
}
