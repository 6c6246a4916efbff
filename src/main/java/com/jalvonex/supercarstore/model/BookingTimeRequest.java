/*
 * A serializable request holding one date string and a list of booking service strings.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 时间参数
 */
public class BookingTimeRequest implements Serializable{
    public String date;
    public ArrayList<String> bookingServices;
}
