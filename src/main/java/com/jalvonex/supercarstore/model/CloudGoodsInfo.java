/*
 * Serializable cloud goods entry with an id, name, brand, code, string price, remark, unit,
 * supplier count, type State, images, first and second category, fitting car type and a downloaded
 * flag.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class CloudGoodsInfo implements Serializable{

    public String cloudGoodsId;

    public String name;

    public String brand;

    public String cloudGoodsCode;

    public String price;

    public String remark;

    public String unit;//单位

    public String saleSupplierCount;//在售供应商

    public State cloudGoodsTypeOption;

    public List<String> images;

    public CloudCategory firstCloudCategory;

    public SubCloudCategory secondCloudCategory;

    public String matchCarType;//配车型

    public boolean hasDownload;//是否已经下载配件
}
