/*
 * Five independent sharing switches for a chain; each boolean defaults to false, meaning not
 * shared, when never set.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 连锁共享设置
 */
public class ChainSettingModel implements Serializable {
    private static final long serialVersionUID = -7822819892239611883L;
    public boolean isGoodsShareOpen ;//商品共享
    public boolean isCarShareOpen ;//车辆共享
    public boolean isMemberCardShareOpen ;//会员卡共享
    public boolean isMemberCardSortShareOpen ;//会员卡分类共享
	public boolean isServiceItemShareOpen;// 服务项目共享
}
