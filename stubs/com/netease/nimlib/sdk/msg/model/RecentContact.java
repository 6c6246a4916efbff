// Stand-in for the NetEase IM SDK's RecentContact: one conversation of the logged-in account, as
// the in-memory ImStore derives it from the kept messages.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public interface RecentContact {
    String getContactId();

    SessionTypeEnum getSessionType();

    String getRecentMessageId();

    int getUnreadCount();
}
