package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 预约设置信息
 */
public class BookingSetting implements Serializable {
    /*预约设置id*/
    public String bookingSettingId;
    /*工位是否需要设置，只在预约设置弹窗使用（不必须字段）*/
    public boolean isSetting;
    /*可预约周期*/
    public ArrayList<Integer> bookingCycle;
    /*预约开始时间*/
    public String startTime;
    /*预约结束时间*/
    public String endTime;
    /*是否自动关闭*/
    public boolean autoClose;
    /*时间提前量单位值*/
    public Integer timeUnitValue;
    /*时间提前量单位(0:分钟,1:小时,2:天)*/
    public Integer timeUnit;
    /*开门公告*/
    public String instruction;
    /*工位预约项目*/
    public ArrayList<BookingService> bookingSettingServices;
}
