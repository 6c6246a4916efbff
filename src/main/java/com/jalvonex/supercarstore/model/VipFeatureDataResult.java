/*
 * Serializable result holding a package name and a list of State entries.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class VipFeatureDataResult implements Serializable {

    public String packageName;//上方蓝色标题
    public List<State> featureList;//下面信息
}
