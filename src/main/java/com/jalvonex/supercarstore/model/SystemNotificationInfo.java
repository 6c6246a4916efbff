/*
 * Notification record where isNoticeNow and state are strings while isOperateRemove is a boolean;
 * stateOption holds a State object beside the string state.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class SystemNotificationInfo implements Serializable {
	public String notificationId;
	public String isNoticeNow;
	public String noticeDate;
	public String content;
	public String linkUrl;
	public String state;
	public State stateOption;
	public String userName;
	public String dateCreated;
	public String removeDate;
	public boolean isOperateRemove;
}
