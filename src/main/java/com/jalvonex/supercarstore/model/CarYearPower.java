/*
 * One year-and-power option: its id and its combined year and power text.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class CarYearPower implements Serializable {
    private static final long serialVersionUID = 7729314225096001100L;
    public String yearPowerId;
    public String yearAndPower;
}
