// Stand-in for the NetEase IM SDK's IMMessage: a message kept by the in-memory ImStore.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.Map;

public interface IMMessage {
    String getUuid();

    String getFromAccount();

    String getSessionId();

    SessionTypeEnum getSessionType();

    String getContent();

    long getTime();

    Map<String, Object> getRemoteExtension();
}
