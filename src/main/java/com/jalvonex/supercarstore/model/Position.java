/*
 * A position with latitude and longitude kept as strings, plus a text description.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class Position implements Serializable {
    public String latitude;
    public String longitude;
    public String desc;
}
