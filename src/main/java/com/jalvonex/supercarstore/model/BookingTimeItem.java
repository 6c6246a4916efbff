/*
 * One bookable time slot: a time string and a flag saying whether it can still be booked.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 时间项
 */
public class BookingTimeItem implements Serializable{
    public String bookingTime;
    public boolean canBooking;
}
