package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * isInclude starts true, while every other boolean here starts false.
 */
public class DtoFeature implements Serializable {
    public String feature; //功能点
    public String name;
    public String desc; // 页面显示描述文字
    public String tip; // 功能简介
    public String imagePath; // 图片路径
    public String grayImagePath; // 置灰图片路径
    public String expiredTime; // 到期时间
    public String boughtTime; // 购买时间
    /**
     * The warning threshold comes as a string, so parse it before any numeric day comparison.
     */
    public String warnExpireDays; //什么时候开始预警
    public boolean canTrial;//是否可以试用
    public String trialTime;//试用时间
    public boolean validForever; // 这个是永久的，预览版
    public String usingState; // 试用版或正式版
    public String expireState; //是否已过期
    //是否属于当前版本的
    public boolean isInclude = true;
    //当前功能是否可以用
    public boolean canUseAtPresent;
    //还有多少时间过期 天数
    public int leftDays;
}
