// Stand-in for the NetEase IM SDK's NIMClient: hands out the services of the in-memory IM (ImStore).
package com.netease.nimlib.sdk;

public class NIMClient {
    public static <T> T getService(Class<T> service) {
        return service.cast(ImStore.get());
    }
}
