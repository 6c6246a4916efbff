package util;

import android.app.Activity;

import com.jalvonex.supercarstore.model.UserInfo;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;

import permission.LocalStore;

/**
 * What a log-out ends besides the stored user: the chat session and the data cached for the
 * signed-in user's screens.
 */
public class AccountUtil {

    public static void onLogout(Activity activity, UserInfo userInfo) {
        NIMClient.getService(AuthService.class).logout();
        LocalStore.clear();
        LocalStore.clearFunctionResult();
        LocalStore.clearRefreshConsoleRedPointTime();
        LocalStore.clearRefreshMoreFunctionRedPointTime();
    }
}
