/*
 * Paged keyword search for promoters. start and max default to 0, and key defaults to null.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class PromoterRequest implements Serializable{

    /**
     * 推广员检索关键字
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
