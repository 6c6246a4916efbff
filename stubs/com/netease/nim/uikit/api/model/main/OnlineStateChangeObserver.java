// Stand-in for the NetEase IM UIKit's OnlineStateChangeObserver: told the accounts whose state changed.
package com.netease.nim.uikit.api.model.main;

import java.util.Set;

public interface OnlineStateChangeObserver {
    void onlineStateChange(Set<String> accounts);
}
