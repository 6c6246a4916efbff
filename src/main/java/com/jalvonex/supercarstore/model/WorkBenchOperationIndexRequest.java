/*
 * Serializable query of a company id and a start and end time as strings.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

//工作台运营指标
public class WorkBenchOperationIndexRequest implements Serializable {

    public String companyId;// 公司id
    public String startTime;// 开始时间
    public String endTime;// 结束时间

}
