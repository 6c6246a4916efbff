/*
 * Serializable pair of a group name and a versionSettingType code string.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class VersionSetting implements Serializable {
    /**
     * 工作台分组
     */
    public String name;
    // BILL（单据）、MATERIAL（配件）、APPOINT（预约）、QUERY（查询）、STORE（商户）
    public String versionSettingType;
}
