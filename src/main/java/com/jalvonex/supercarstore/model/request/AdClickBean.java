/*
 * Serializable holder for a list of ad click detail entries. The setter stores the given list
 * itself, not a copy.
 */
package com.jalvonex.supercarstore.model.request;

import java.io.Serializable;
import java.util.List;

public class AdClickBean implements Serializable{
    private List<AdClickDetailBean> adReportInfo;

    public List<AdClickDetailBean> getAdReportInfo() {
        return adReportInfo;
    }

    public void setAdReportInfo(List<AdClickDetailBean> adReportInfo) {
        this.adReportInfo = adReportInfo;
    }
}
