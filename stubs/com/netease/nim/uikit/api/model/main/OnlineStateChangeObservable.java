// Stand-in for the NetEase IM UIKit's online state observable: when the in-memory IM's logged-in
// account changes, tells the observers the accounts that went offline or online.
package com.netease.nim.uikit.api.model.main;

import com.netease.nimlib.sdk.ImStore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OnlineStateChangeObservable {
    private final List<OnlineStateChangeObserver> observers = new ArrayList<>();
    private String online = ImStore.get().getAccount();

    private final Runnable watcher = new Runnable() {
        @Override
        public void run() {
            String now = ImStore.get().getAccount();
            if (now == null ? online == null : now.equals(online)) {
                return;
            }
            Set<String> changed = new HashSet<>();
            if (online != null) {
                changed.add(online);
            }
            if (now != null) {
                changed.add(now);
            }
            online = now;
            for (OnlineStateChangeObserver o : new ArrayList<>(observers)) {
                o.onlineStateChange(changed);
            }
        }
    };

    public void registerOnlineStateChangeListeners(OnlineStateChangeObserver observer, boolean register) {
        if (register) {
            if (observers.isEmpty()) {
                online = ImStore.get().getAccount();
                ImStore.get().watch(watcher, true);
            }
            observers.add(observer);
        } else {
            observers.remove(observer);
            if (observers.isEmpty()) {
                ImStore.get().watch(watcher, false);
            }
        }
    }
}
