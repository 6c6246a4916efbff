package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class CommonFilterSelectGoodsInfo implements Serializable
{
	public CloudTagBean cloudTagBean;//标签
	public Location location;//货位
	public SupplierDetail supplierDetail;//供应商
	public GoodsCategory firstCategory;//一级分类
	public GoodsSubCategory secondCategory;//二级分类
	public StoreRoomDetail storeRoomDetail;//仓库
	public String brandName;//品牌
	public String goodsName;//商品名称
	public String goodsCode;//商品编码
	public String inventoryFilterType;// 库存高低量
	public String categoryId;//分类ID
	public String supplierId;//供应商Id
	public String matchCarType;//配货车型
	/**
	 * The only field initialised to a value; every other field starts null until the filter sets
	 * it.
	 */
	public boolean isMatchThisModel = true;//默认匹配本车型
}
