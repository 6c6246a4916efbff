/*
 * Filter and paging for the warehouse direct out-bill list. It holds a keyword, bill code, time
 * range, state code and picking user, plus start and max.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class OtherInventoryListBillRequest implements Serializable {
    public String key; // 关键字搜索：制单人员、仓管人员、申请人员
    public String otherInventoryOutBillCode; // 仓库直出单号
    public String startTime; // 单据开始时间
    public String endTime; // 单据截止时间
    public String state; // 单据状态:REJECTED-不通过、BILLING-制单中、PASSED-通过
    public int start; // 分页开始页
    public int max; // 一页数量
    public String pickingUserId; // 领料人
}
