/*
 * Serializable push outcome: a boolean flag and a failure reason string.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class WechatMessageIsPush implements Serializable {
    public boolean isPush;//标识该消息是否推送
    public String failedReason;//标识推送失败原因
}
