/*
 * Query for an employee's performance between a begin date and an end date, both given as strings.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class PerformanceRequest implements Serializable {
    /**
     * 员工编号
     */
    public String userId;
    /**
     * 开始时间
     */
    public String beginDate;
    /**
     * 结束时间
     */
    public String endDate;
}
