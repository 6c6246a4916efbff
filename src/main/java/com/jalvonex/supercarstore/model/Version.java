/*
 * Serializable app version record: versionNumber and localVersion as strings, the download file,
 * its size and two text descriptions, and a forceUpdate flag that is false until set.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class Version implements Serializable {

    private static final long serialVersionUID = -5422071667496804231L;
    public String versionNumber;
    public String updateInfo;
    /**
     * 本地版本号
     */
    public String localVersion;
    /**
     * 是否强制升级
     */
    public boolean forceUpdate;
    /**
     * 安装包下载地址
     */
    public String file;
    /**
     * 更新说明
     */
    public String versionDesc;
    /**
     * 安装包大小，单位M
     */
    public String fileSize;
}
