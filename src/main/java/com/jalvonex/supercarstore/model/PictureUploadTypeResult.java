/*
 * Picture upload quota and VIP state: free and paid picture counts, the expiry time, and a
 * vipFeature code.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class PictureUploadTypeResult implements Serializable {
    /**
     * Sentinel for an absent VIP feature. vipFeature starts at this value so that an unset field
     * differs from 0.
     */
    public static final int NO_VIP_FEATURE = -2;
    /**
     * 无限制模块
     */
    public int vipFeature = NO_VIP_FEATURE;
    public boolean hasVipFeature;
    /**
     * 是否未过期
     */
    public boolean unExpired;

    /**
     * 免费图片数
     */
    public int freeNum;
    /**
     * 消费图片数
     */
    public int payNum;
    /**
     * 过期时间
     */
    public String expirationTime;
}
