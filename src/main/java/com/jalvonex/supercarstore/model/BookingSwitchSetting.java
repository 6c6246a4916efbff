/*
 * A serializable value holder whose public fields are read and written directly; it has no logic
 * of its own.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 预约开关设置信息
 */
public class BookingSwitchSetting implements Serializable{
    /**
     * Both counts are strings, so callers parse them before any arithmetic.
     */
    public String alarmNum;
    public String bookingNum;
    /*开关设置id*/
    public String bookingServiceDailySettingId;
    /*分类值(关闭的预约分类,多个用“,”分隔)*/
    public String bookingServiceType;
    /*是否开关，true-开，false-关*/
    public boolean isOpen;
    /*时间*/
    public String switchSettingDate;
    /*分类显示文案*/
    public State bookingServiceTypeOption;
}
