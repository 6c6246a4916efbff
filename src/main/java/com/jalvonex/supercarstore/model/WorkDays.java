/*
 * Serializable attendance group: working hours as strings, members both as an id list and as an
 * Employee list, plus the group id and name.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class WorkDays implements Serializable {

    private static final long serialVersionUID = -4115289352186959053L;
    public String workDayId;//工作日Id(删除考勤组时使用)
    public String startWorkTime;//上班时间
    public String endWorkTime;//下班时间
    public List<String> userIds;//考勤组成员id列表
    public String name;//考勤组名称
    public List<Employee> users;//员工列表
}
