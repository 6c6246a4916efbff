/*
 * Single flag deciding whether red-dot badges are shown at all.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class RedPointSetting implements Serializable {
    public boolean canShowRedPoint;//true:展示红点  false：不展示
}
