/*
 * Sends a single user-profile field change to the NIM SDK's UserService and relays the outcome.
 * updateUserInfoField wraps the field and its value in a one-entry map and passes it on, and a
 * callback is registered on the asynchronous update. On code 200 the callback logs success. On any
 * other code with an exception it shows a toast and logs the message. Whatever the code, it then
 * forwards code, result and exception to the caller's callback, if one was given.
 */
package app.user;

import android.widget.Toast;

import permission.AccountStore;

import com.netease.nim.uikit.common.util.log.sdk.wrapper.AbsNimLog;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.jalvonex.supercarstore.R;

import java.util.HashMap;
import java.util.Map;

public class UserInfoUpdater {
    private static final String tag = "a";

    public static void updateUserInfoField(UserInfoFieldEnum online, Object value, RequestCallbackWrapper<Void> callback) {
        // Capacity 1, since exactly one entry is stored.
        Map<UserInfoFieldEnum, Object> fields = new HashMap<>(1);
        fields.put(online, value);
        updateUserInfo2(fields, callback);
    }

    private static void updateUserInfo2(final Map<UserInfoFieldEnum, Object> fields, final RequestCallbackWrapper<Void> callback) {
        NIMClient.getService(UserService.class).updateUserInfo(fields).setCallback(new RequestCallbackWrapper<Void>() {
            @Override
            public void onResult(int code, Void result, Throwable e) {
                if (code == 200) {
                    AbsNimLog.i(getTag(), "update userInfo success, update fields count=" + fields.size());
                } else if (e != null) {
                    Toast.makeText(AccountStore.getContext(), R.string.user_info_update_failed, Toast.LENGTH_SHORT).show();
                    AbsNimLog.i(getTag(), "update userInfo failed, exception=" + e.getMessage());
                }
                // Runs after the logging and toast; a null callback is skipped.
                if (callback != null) {
                    callback.onResult(code, result, e);
                }
            }
        });
    }

    static String getTag() {
        return tag;
    }
}
