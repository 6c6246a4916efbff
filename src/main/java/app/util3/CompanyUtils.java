/*
 * Looks up companies in the user info held by LocalStore, either by id in the user's company list
 * or by flags on the current company. Each method reads LocalStore again on every call. Each
 * answers null or false when the user, the list or the current company is missing.
 */
package app.util3;

import com.jalvonex.supercarstore.model.Company;
import com.jalvonex.supercarstore.model.UserInfo;

import java.util.Iterator;

import permission.LocalStore;

/**
 * 公司帮助类
 */

public class CompanyUtils {


    public static Company findCompanyById(String companyId) {
        UserInfo userInfo = LocalStore.getUserInfo();
        Company company = null;
        if (userInfo != null && userInfo.companyInfoList != null) {
            Iterator<Company> iterator = userInfo.companyInfoList.iterator();
            while (iterator.hasNext()) {
                Company temp = iterator.next();
                // Returns the first non-null entry whose id equals companyId; with no match, or
                // with a null companyId, the result stays null.
                if (temp != null && temp.companyId.equals(companyId)) {
                    company = temp;
                    break;
                }
            }
        }
        return company;
    }

    /**
     * 当前门店是否为中心门店
     *
     */
    public static boolean isCentralCompany(){
        // Like findCompanyById, a missing userInfo is tolerated and gives false. A missing current
        // company gives false.
        UserInfo userInfo = LocalStore.getUserInfo();
        Company company = userInfo == null ? null : userInfo.curCompany;
        if (company != null && company.isCentralCompany) {
           return true;
        }
        return false;
    }

    public static boolean isChainCentralCompany(){
        UserInfo userInfo = LocalStore.getUserInfo();
        Company company = userInfo == null ? null : userInfo.curCompany;
        // True only when the current company has both flags set, while isCentralCompany checks the
        // central flag alone.
        if (company != null && company.isChainCompany&& company.isCentralCompany) {
            return true;
        }
        return false;
    }
}
