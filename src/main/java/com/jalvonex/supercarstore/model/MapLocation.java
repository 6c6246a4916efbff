/*
 * Serializable map coordinate with longitude and latitude kept as strings.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class MapLocation implements Serializable{
    public String lng;
    public String lat;
}
