/*
 * A car model entry with an id, a name and a separate title string.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 车辆型号
 */
public class CarModel implements Serializable{
    public String id;
    public String name;
    public String title;
}
