/*
 * Performance totals: the overall amount, per-store EmployeePayment rows and a row count, with the
 * numbers kept as strings.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class PerformanceResult implements Serializable {
    /**
     * 总绩效
     */
    public String payments;
    /**
     * 门店名称、绩效、员工数量
     */
    public List<EmployeePayment> rows;
    /**
     * 总数
     */
    public String total;
}
