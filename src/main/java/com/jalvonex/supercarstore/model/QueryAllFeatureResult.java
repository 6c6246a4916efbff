/*
 * Result pairing the list of features a store has with that store's feature version information.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.ArrayList;

public class QueryAllFeatureResult implements Serializable {
    public ArrayList<DtoFeature> featureList; //本店拥有的功能列表
    public CompanyVersionInfo versionInfo;    //本店功能版本信息
}
