package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

//获取非连锁员工信息
public class ListChainEmployeeRequest implements Serializable{
    public String companyId;//连锁企业ID
    public String key;//查询条件 比如输入手机号输入10查手机号
    public int start;//起始行
    public int max;//查询多少行
    public String userState;//用户状态，NORMAL：已加入，INVITED：待接受加入，INACTIVE:失效
    /**
     * Null and an empty list are different values to send.
     */
    public List<String> userIds;//UserID列表
}
