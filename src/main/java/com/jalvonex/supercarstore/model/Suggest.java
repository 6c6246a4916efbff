/*
 * Suggested placement: one store room paired with one location.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class Suggest implements Serializable {
	public StoreRoomDetail storeRoom;
	public Location location;
}
