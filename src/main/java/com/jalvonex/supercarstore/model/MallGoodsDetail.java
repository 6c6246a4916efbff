package com.jalvonex.supercarstore.model;

import java.util.ArrayList;

/**
 * Not Serializable. price, originalPrice and ship hold JSON text with one entry per display key.
 */
public class MallGoodsDetail {

	public String goodsCode;//商品编码
	public String goodsName;//商品名称
	public String price;//'{"console":"$X","iphone":"￥X"}'
	public String originalPrice;//'{"console":"$X","iphone":"￥X"}'
	public String ship;//'{"console":"FREE SHIPPING","iphone":"免运费"}'
	public ArrayList<String> loopPictures;//轮播图列表
	public String video;//视频
	public ArrayList<String> detailPictures;//详情图
	public int purchaseMinimum;//最低购买数量
	public int purchaseMinimumMultiple;//购买最低数量倍数
	public String thumbnail;//缩略图
	public String storeGoodsId;//网点商品ID
	public String storeGoodsSource;//商品来源：INIT初始化、CUSTOM自定义
}
