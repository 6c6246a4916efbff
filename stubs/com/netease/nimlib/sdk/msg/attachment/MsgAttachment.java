// Stand-in for the NetEase IM SDK's message attachment type.
package com.netease.nimlib.sdk.msg.attachment;

public interface MsgAttachment {
}
