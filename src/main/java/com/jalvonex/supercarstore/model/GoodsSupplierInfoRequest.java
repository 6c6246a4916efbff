/*
 * Asks for a goods item's supplier records within one company.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class GoodsSupplierInfoRequest implements Serializable {
    public String goodsId;
    public String companyId;
}
