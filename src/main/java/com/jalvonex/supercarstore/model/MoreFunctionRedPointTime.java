/*
 * Pair of long timestamps kept for the more-functions red point state.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class MoreFunctionRedPointTime implements Serializable{
    public long lastTime;// 记录用户首次登录时间
    public long lastTime2;// 记录用户新功能点击后的时间，用于和 "lastTime" 相比较，更新红点状态
}
