// Stand-in for the NetEase IM SDK's IMMessage: a message kept by the in-memory ImStore.
package com.netease.nimlib.sdk.msg.model;

import java.util.Map;

public interface IMMessage {
    String getFromAccount();

    String getContent();

    Map<String, Object> getRemoteExtension();
}
