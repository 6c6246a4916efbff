/*
 * Serializable filter for material picking bills by keyword, picking state, bill state, plate and
 * bill code. It has two yyyy-MM-dd date ranges, one on bill creation and one on picking bill
 * creation, and is paged by max and start.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class ListWaitPickingBillRequest implements Serializable {
    public String key;//关键字
    public String materialBillState;//领料单状态（W-待领料，T-已转单，P-已领料）
    public String billState;//单据状态(预计自动化开单OA、待开单BL、维修着工REPAIR、洗车完工WASH、轮胎完工TYRE、保养完工KEEP、结账END)
    public String carNumber;//车牌信息
    public String billCode;//单据编号
    public String createdStartTime;//单据创建起始时间，格式：yyyy-MM-dd
    public String createdEndTime;//单据创建结束时间，格式：yyyy-MM-dd
    public String checkDateStartTime;//领料单创建起始时间，格式：yyyy-MM-dd
    public String checkDateEndTime;//领料单创建结束时间，格式：yyyy-MM-dd
    public int max;
    public int start;
}
