/*
 * One day's date and weekday, with the booking bills to handle.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class OtherThing implements Serializable{
    public String date;
    public String week;
    public List<BookingBill> doThingList;
}
