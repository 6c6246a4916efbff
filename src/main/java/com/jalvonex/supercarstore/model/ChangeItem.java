/*
 * Before and after amounts for one item; a countless flag marks that side as unlimited in place of
 * its number.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class ChangeItem implements Serializable {
    public String itemName;
    public boolean isAfterNumCountless;// 剩余量是否无限次
    public boolean isPreNumCountless;//赠送量是否无限次
    public String preNum;//前剩余量/前赠送量
    public String afterNum;//后剩余量/后赠送量
}
