/*
 * Serializable lock holder details: messaging account id, opening time, platform, description and
 * user name.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class LockInfo implements Serializable{
    public String netEasyAccountId;//云信id
    public String openingTime;//配置时间
    public String platform;//平台
    public String desc;//信息
    public String realName;//使用人名称
}
