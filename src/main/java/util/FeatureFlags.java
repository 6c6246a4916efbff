package util;

import com.jalvonex.supercarstore.model.Company;
import com.jalvonex.supercarstore.model.UserInfo;

import permission.LocalStore;

/**
 * What the signed-in store is: a chain store, and its chain's central store. False before
 * log-in.
 */
public class FeatureFlags {

    private static Company currentCompany() {
        UserInfo userInfo = LocalStore.getUserInfo();
        return userInfo == null ? null : userInfo.curCompany;
    }

    /**
     * The chain features (stores to pick, roles shared between stores) are on for a chain store.
     */
    public static boolean isEnabled() {
        Company company = currentCompany();
        return company != null && company.isChainCompany;
    }

    public static boolean isCentralCompany() {
        Company company = currentCompany();
        return company != null && company.isCentralCompany;
    }

    public static boolean isChainCentralCompany() {
        return isEnabled() && isCentralCompany();
    }
}
