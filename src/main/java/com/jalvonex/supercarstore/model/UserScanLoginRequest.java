package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 用户扫码网页登录请求
 */
public class UserScanLoginRequest implements Serializable {
    //唯一标识
    public String uuid;
    // #siglon_in 表示签入
    // #signon_error 表示签入失败
    // #signon_finish 表示签入完成
    public String type;
}
