/*
 * Serializable query for one company's goods or service detail statistics over a time range,
 * narrowed by goods or service second-level category.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

//商品/服务明细查询
public class ListGoodsOrServiceStatisticsBySecondCategoryRequest implements Serializable{
    public String companyId;//企业ID
    public String startTime;//开始时间
    public String endTime;//结束时间
    public String goodsSecondCategoryId;//商品二级品类ID
    public String serviceSecondCategoryId;//服务二级品类ID
}
