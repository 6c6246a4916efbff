/*
 * Wraps the list of supplier purchase records for one goods supplier query.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

/**商品供应商查询结果
 * */
public class GoodsDetailSupplierInfoResult implements Serializable {
    public List<GoodsDetailSupplierInfo> supplierInfos;
}
