/*
 * Member statistics: member count, total balance and client count as strings, plus a list of
 * labelled count rows.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @Title: MemberStatisticInfo.java
 * @Package com.jalvonex.supercarstore.model
 *
 */
public class MemberStatisticInfo implements Serializable {

    // 会员数量
    public String memberTotalNum;
    // 会员余额，若为次数卡，则为@1235.00(次)，永久年卡为@8645.00
    public String memberTotalBalance;
    // 客户人数（包括会员和非会员），该接口的客户指：8月份（根据时间段来）提交过维修单的客户，包括会员和非会员，去重
    public String clientTotalNum;

    public ArrayList<MemberStatisticInfoItem> statisticInfoResults;

    /**
     * Starts the row list empty, so callers can add rows or iterate it without a null check.
     */
    public MemberStatisticInfo() {
        statisticInfoResults = new ArrayList<MemberStatisticInfoItem>();
    }
}
