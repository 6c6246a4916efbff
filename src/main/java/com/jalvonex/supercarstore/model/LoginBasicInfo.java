package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * A fixed serialVersionUID keeps saved instances readable as fields are added. Every value is
 * text, including numbers and flags.
 */
public class LoginBasicInfo implements Serializable{
    private static final long serialVersionUID = -979278727937291718L;
    public String udid;//设备唯一标识
    public String model;//手机类型
    public String os;//平台信息，例如Android
    public String osVersion;//操作系统版本 例如 4.2.2等
    public String manufacture;//硬件制造商 例如 MOTOROLA
    public String clientversion;// 版本号
    public String display;// 显示装置
    /**
     * Density is text. Parse it before scaling.
     */
    public String displayMetricsDensity;// 显示装置密度
    public String resolution;// 分辨率
    public String sourceid;//渠道编号
    public String netConectionType;//联网：
    public String netConectionSubtype;//子联网：
    public String macAddress;//mac地址：
    /**
     * Width and height in dp, held as text.
     */
    public String screenWidthDp;
    public String screenHeightDp;
    public String locale; //地区代码：
    public String brand; //厂商品牌
    public String product; //手机产品
    public String dataState;//返回当前的数据流量状态
    public String cpu;//cpu信息
    public String kernelVersion;//内核版本
    public String baseNum;//基带版本 (基带射频)
    public String networkType;//返回联网类型

    /*
    * 0.无网络
    * wifi 1
    * 4G 4
    * 3G 3
    * 2G 2
    * */

    //android.permission.READ_PHONE_STATE   权限
    public String phoneType;//返回手机的无线电类型。
    public String simCountryIso;//返回当前用户的ISO国家代码（ISO country code）
    public String simOperator;//返回此电话使用的运营商。
    public String simOperatorName;//返回当前电话使用的网络运营商名称。
    public String simSerialNumber;//返回SIM卡的序列号。
    public String simState;//返回SIM卡状态。


    public String imei;// 返回该设备的IMEI（国际移动设备身份码）：
    public String imsi;//返回这个用户的IMSI（国际移动用户身份码）：
    public String line1Number;//返回记录在该设备上的电话号码：
    public String networkOperator;//返回当前注册的网络运营商：
    public String networkOperatorName;//返回当前已注册的运营商的名字：
    /**
     * Stored as text, not a boolean. Compare it as a string.
     */
    public String isNetworkRoaming;//返回设备是否使用用户的移动网络进行数据交换。
}
