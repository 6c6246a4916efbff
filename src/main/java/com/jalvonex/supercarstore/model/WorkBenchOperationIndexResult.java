/*
 * Serializable bundle of six separate count objects. Each is null until set, since none has an
 * initializer.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

//工作台运营指标
public class WorkBenchOperationIndexResult implements Serializable {

    public CountVipClients countVipClients;//现会员数，VIP会员数
    public CountClients countClients;//会员客户数，新增会员数
    public CountMonthBills countMonthBills;//本月维修单，车辆施工中
    public CountTodayBills countTodayBills;//今日开单统计
    public CountDeposit countDeposit;//现预约、预约总、预约已完成
    public CountWeChat countWeChat;//阅读量统计,服务总量，咨询量
}
