// Stand-in for the NetEase IM UIKit's online state text: "在线" (online) for the account logged in to
// the in-memory IM, "离线" (offline) for any other.
package com.netease.nim.uikit.api.model.main;

import com.netease.nimlib.sdk.ImStore;

public class OnlineStateContentProvider {
    public String getSimpleDisplay(String account) {
        return account != null && account.equals(ImStore.get().getAccount()) ? "在线" : "离线";
    }
}
