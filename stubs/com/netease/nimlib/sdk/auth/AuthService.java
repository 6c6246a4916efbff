// Stand-in for the NetEase IM SDK's AuthService (implemented by the in-memory ImStore).
package com.netease.nimlib.sdk.auth;

public interface AuthService {
    void logout();
}
