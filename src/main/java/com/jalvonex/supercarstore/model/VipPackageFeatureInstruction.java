/*
 * Serializable VIP feature entry with an option, a code, a price string and its list of
 * PackageData packages.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class VipPackageFeatureInstruction implements Serializable {

    public State vipFeatureOption;//类型码表（客户端、web商家端、web工作台）
    public String vipFeature;//类型码值
    public String price;//升级价格

    public List<PackageData> packageInfo;//VIP套餐包

}
