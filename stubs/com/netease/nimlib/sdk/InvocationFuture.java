// Stand-in for the NetEase IM SDK's InvocationFuture: the outcome of a service call, handed to the
// callback on the main thread.
package com.netease.nimlib.sdk;

public interface InvocationFuture<T> {
    void setCallback(RequestCallback<T> callback);
}
