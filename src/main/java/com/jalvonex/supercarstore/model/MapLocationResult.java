/*
 * Serializable map lookup reply: a status string and a detail result.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class MapLocationResult implements Serializable{
    public String status;
    public MapLocationResultDetail result;
}
