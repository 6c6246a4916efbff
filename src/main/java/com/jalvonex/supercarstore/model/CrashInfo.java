/*
 * Crash report request: message text plus device brand, OS version, user id and app version.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 上传崩溃日志 请求参数
 * 
 * 
 */
public class CrashInfo implements Serializable {

    public String msg;
    public String brand;
    public String osVersion;
    public String userId;
    public String appVersion;

}
