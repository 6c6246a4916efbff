// Stand-in for the NetEase IM SDK's session types: one-to-one and team (group) chats.
package com.netease.nimlib.sdk.msg.constant;

public enum SessionTypeEnum {
    P2P, Team
}
