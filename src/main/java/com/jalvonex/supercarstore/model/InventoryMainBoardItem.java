/*
 * One board tile: count, title, function id for navigation, and an int icon.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class InventoryMainBoardItem implements Serializable {
    public int num;//数量
    public String title;
    public int functionId;//用作于跳转
    public int icon;//从本地取图标
}
