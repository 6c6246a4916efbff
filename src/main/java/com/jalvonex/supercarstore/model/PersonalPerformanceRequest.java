/*
 * Paged query for one user's performance over a date range. billId and memberCardId are extra keys
 * that stay null unless set, and start and max default to 0.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class PersonalPerformanceRequest implements Serializable {

    /**
     * 查询id
     */
    public String userId;
    /**
     * 查询开始日期
     */
    public String beginDate;
    /**
     * 查询结束日期
     */
    public String endDate;
    /**
     * 查询起始索引
     */
    public int start;
    /**
     * 查询最大页长度
     */
    public int max;

    public String billId;

    public String memberCardId;


}
