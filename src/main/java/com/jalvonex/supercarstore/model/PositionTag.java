/*
 * Both indexes default to 0, so an unset tag points at the first child of the first group.
 */
package com.jalvonex.supercarstore.model;

/**
 * 功能：通过点击事件返回时，用来定位已选择图片的结构体。
 */
public class PositionTag {
    public int groupPosition;
    public int childPosition;
}
