/*
 * Serializable group of MaterialGood entries under one car logo url and model, with a selection
 * flag.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class WaitPurchaseBillGroupByCarLogoDetail implements Serializable {

    public String materialBillId;
    public String logo;// 汽车logo图片地址
    public ModelDetail modelDetail;// 车型信息
    // 汽车LOGO所属补货商品列表信息
    public List<MaterialGood> materialGoods;

    public boolean isSelected;// 是否选中
}
