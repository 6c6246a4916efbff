/*
 * A broadcast message text with a flag choosing whether it is also shown as a notification.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 广播内容
 */
public class BroadcastContent implements Serializable{
    public String content;
    public boolean isShowNotification;
}
