// Stand-in for the NetEase IM UIKit's NimUIKit: logs in to the in-memory IM (ImStore).
package com.netease.nim.uikit.api;

import com.netease.nimlib.sdk.ImStore;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;

public class NimUIKit {
    /** The callback runs on the main thread: onSuccess(info), or onFailed(code) for an empty account or token. */
    public static void login(final LoginInfo info, final RequestCallback<LoginInfo> callback) {
        final int code = ImStore.get().login(info);
        ImStore.post(new Runnable() {
            @Override
            public void run() {
                if (code == ImStore.CODE_OK) {
                    callback.onSuccess(info);
                } else {
                    callback.onFailed(code);
                }
            }
        });
    }
}
