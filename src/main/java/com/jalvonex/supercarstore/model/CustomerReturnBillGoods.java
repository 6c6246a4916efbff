package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class CustomerReturnBillGoods implements Serializable {

    public String customerReturnBillGoodsId;
    public String billGoodsId;// 单据商品种Id
    public String goodsId;// 商品id
    public String goodsName;// 商品名称
    public String goodsCode;// 商品编号
    public String unit;// 单位
    /**
     * Quantities are floats, so fractional units fit. Nothing here keeps num at or below
     * returnableNum, and prices stay text.
     */
    public float returnableNum;// 可退数量
    public float num;// 数量
    public String price;// 成交价
    public String returnPrice;// 退货价
    public String thumbnail;// 商品缩略图
    public List<ReturnInventoryIn> returnInventoryIn;// 可退库
    public String billCode;// 入库单号

}
