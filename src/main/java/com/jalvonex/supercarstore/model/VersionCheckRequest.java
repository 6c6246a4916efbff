/*
 * Serializable request sending a version string and a platform type string.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * @category 版本请求参数
 */

public class VersionCheckRequest implements Serializable {

    private static final long serialVersionUID = -2641262941933016253L;

    public String versionNumber;
    public String type;// ANDROID(安卓)、IOS（苹果）
}
