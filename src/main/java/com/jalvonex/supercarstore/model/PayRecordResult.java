/*
 * One page of payment records: the count as a string plus rows of CompanySupplierDebtDetail.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class PayRecordResult implements Serializable {
    /**
     * 本页总数量
     */
    public String total;
    /**
     * 返回列表数据
     */
    public List<CompanySupplierDebtDetail> rows;

}
