/*
 * Serializable supplier search by keyword and active flag, paged by start and max.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class ListSuppliersRequest implements Serializable{
    public int start;//	起始行
    public int max;	//查询多少行,如果max设置为-1，则返回全部数据。
    public String key;//供货商信息
    public boolean isActive;//是否启用
}
