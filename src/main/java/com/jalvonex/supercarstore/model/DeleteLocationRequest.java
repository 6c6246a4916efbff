/*
 * Single-field request carrying the locationId of the location to delete.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class DeleteLocationRequest implements Serializable {
    public String locationId;
}
