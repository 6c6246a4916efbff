// Stand-in for the NetEase IM UIKit's NimUIKit: logs in to the in-memory IM (ImStore) and opens a
// conversation's chat screen.
package com.netease.nim.uikit.api;

import android.content.Context;
import android.content.Intent;

import com.netease.nim.uikit.business.session.SessionActivity;
import com.netease.nimlib.sdk.ImStore;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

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

    public static void startP2PSession(Context context, String account) {
        startSession(context, account, SessionTypeEnum.P2P);
    }

    public static void startTeamSession(Context context, String teamId) {
        startSession(context, teamId, SessionTypeEnum.Team);
    }

    private static void startSession(Context context, String contactId, SessionTypeEnum type) {
        Intent intent = new Intent(context, SessionActivity.class)
                .putExtra(SessionActivity.EXTRA_CONTACT, contactId)
                .putExtra(SessionActivity.EXTRA_TYPE, type);
        context.startActivity(intent);
    }
}
