/*
 * Holds the last red-dot time as epoch milliseconds in a long.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class RedPointTime implements Serializable {
    public long lastTime;//只是在红点使用，取当前时间的毫秒数用于判断每天使用日历
}
