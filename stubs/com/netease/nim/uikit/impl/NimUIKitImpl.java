// Stand-in for the NetEase IM UIKit's NimUIKitImpl: online state of IM accounts, taken from the
// in-memory IM (the account logged in here is online, every other one offline).
package com.netease.nim.uikit.impl;

import com.netease.nim.uikit.api.model.main.OnlineStateChangeObservable;
import com.netease.nim.uikit.api.model.main.OnlineStateContentProvider;

public class NimUIKitImpl {
    private static final OnlineStateChangeObservable observable = new OnlineStateChangeObservable();
    private static final OnlineStateContentProvider contentProvider = new OnlineStateContentProvider();

    public static boolean enableOnlineState() {
        return true;
    }

    public static OnlineStateChangeObservable getOnlineStateChangeObservable() {
        return observable;
    }

    public static OnlineStateContentProvider getOnlineStateContentProvider() {
        return contentProvider;
    }
}
