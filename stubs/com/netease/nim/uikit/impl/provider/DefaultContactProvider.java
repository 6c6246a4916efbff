// Stand-in for the NetEase IM UIKit's DefaultContactProvider: friendship in the in-memory IM.
package com.netease.nim.uikit.impl.provider;

import com.netease.nimlib.sdk.ImStore;

public class DefaultContactProvider {
    public boolean isMyFriend(String account) {
        ImStore im = ImStore.get();
        return im.getFriends(im.getAccount()).contains(account);
    }
}
