package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class VipPackageInfo implements Serializable {

    public String packageId;//VIP套餐包ID
    public String packageName;//套餐包名称
    public String price;//售价
    public String originalPrice;//原价
    /**
     * A period is durationValue plus its unit, e.g. "3" with month for three months.
     */
    public String durationValue;//周期
    public State durationUnitOption;//周期单位（天、月、年）
    public String durationUnit;
    public String billContent;//套餐内容
    public boolean enabled;//启用状态
    public String startTime;//启用起始时间
    public String endTime;//启用结束时间

    public List<String> featureCodes;//套餐内功能特性
}
