/*
 * Filters for listing custom pay types by name, type, sharing, deletability and activity.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 自定义支付方式请求
 * 
 * 
 */
public class CustomPayTypeListRequest implements Serializable {
    public String name;//自定义支付方式名称
    public String type;//自定义支付方式类型
    /**
     * Boxed Boolean, like needCanDelete and isActive, so null stays distinct from false;
     * needLaKaLa below is primitive and defaults to false.
     */
    public Boolean isShare;//是否分店共享
    public Boolean needCanDelete;//是否需要查询能被删除的
    public Boolean isActive;//是否激活
    public boolean needLaKaLa;// 是否需要拉卡拉支付方式
}
