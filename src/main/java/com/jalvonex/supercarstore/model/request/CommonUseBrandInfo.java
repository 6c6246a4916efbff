/*
 * Carries a common-use brand, a share flag, a company name and the current company's type.
 */
package com.jalvonex.supercarstore.model.request;

/**
 * 常用品牌信息
 */
public class CommonUseBrandInfo {

    private String commonUseBrand;//常用品牌

    /**
     * A Boolean rather than a boolean, so getShare returns null until setShare is called.
     */
    private Boolean isShare;//是否共享

    private String companyName;//公司名称

    /**
     * A new object starts at 0, the same value as TYPE_HEADQUARTERS.
     */
    private int currentCompanyType;//当前公司的companyType, 0总部,1子店

    /**
     * These two constants give the 0 and 1 values that currentCompanyType can take.
     */
    public static final int TYPE_HEADQUARTERS =0;
    public static final int TYPE_SUBBRANCH =1;

    public String getCommonUseBrand() {
        return commonUseBrand;
    }

    public void setCommonUseBrand(String commonUseBrand) {
        this.commonUseBrand = commonUseBrand;
    }

    public Boolean getShare() {
        return isShare;
    }

    public void setShare(Boolean share) {
        isShare = share;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public int getCurrentCompanyType() {
        return currentCompanyType;
    }

    public void setCurrentCompanyType(int currentCompanyType) {
        this.currentCompanyType = currentCompanyType;
    }
}
