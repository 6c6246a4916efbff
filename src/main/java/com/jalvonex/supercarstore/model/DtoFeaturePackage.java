/*
 * Serializable description of a feature package: its included and excluded feature lists, its
 * purchase and expiry times, its trial and usage state, and its charge options.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DtoFeaturePackage implements Serializable {
    public String featurePackage;
    public String name;
    public ArrayList<DtoFeature> features; //功能点
    public String expiredTime; //到期时间
    public String boughtTime; //购买时间
    /**
     * This is held as a string, not a number, so callers must parse it before comparing days.
     */
    public String warnExpireDays; //什么时候开始预警
    public boolean canTrial; //是否可以试用
    public String trialTime;//试用时间
    public boolean validForever;
    public String usingState; // Normal Trial
    public ArrayList<DtoFeature> excludeFeatures;
    public List<AppSellSchema> chargeTypesOption;
}
