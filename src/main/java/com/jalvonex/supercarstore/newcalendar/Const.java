/*
 * Calendar grid of 7 columns by 6 rows, 42 cells, plus a pager index.
 */
package com.jalvonex.supercarstore.newcalendar;

/**
 * Description: 基本常量
 */

public class Const {
    public static final int TOTAL_COL = 7;
    public static final int TOTAL_ROW = 6;
    public static final int CURRENT_PAGER_INDEX = 1000;
}
