// Stand-in for the NetEase IM SDK's RequestCallback (the real SDK can't run here; see README).
package com.netease.nimlib.sdk;

public interface RequestCallback<T> {
    void onSuccess(T param);

    void onFailed(int code);

    void onException(Throwable exception);
}
