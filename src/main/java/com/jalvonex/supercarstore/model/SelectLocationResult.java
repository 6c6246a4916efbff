/*
 * Chosen locations in a list created empty, the store room detail, and int group and child
 * positions that default to 0.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelectLocationResult implements Serializable {
	public List<Location> selectLocationList = new ArrayList<>();
	public StoreRoomDetail storeRoomDetail;
	public int groupPosition;
	public int childPosition;
}
