/*
 * Serializable VIP feature record with its option, code, company name and expiry as a string.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class VipFeatureDetail implements Serializable{
    public State vipFeatureOption;
    public String vipFeature;
    public String companyName;
    public String expirationTime;
}
