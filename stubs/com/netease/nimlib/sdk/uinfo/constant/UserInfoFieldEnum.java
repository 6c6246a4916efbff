// Stand-in for the NetEase IM SDK's profile field keys. The app names no field, only the type.
package com.netease.nimlib.sdk.uinfo.constant;

public enum UserInfoFieldEnum {
}
