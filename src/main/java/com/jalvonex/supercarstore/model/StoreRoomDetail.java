/*
 * Store room record with its locations; implementing DialogListItem lets it be shown as a dialog
 * entry whose text is the room name.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

/**
 * 库房详细信息
 * 
 * 
 */
public class StoreRoomDetail implements Serializable, DialogListItem {

	public String storeRoomId;
	public String storeRoomName;
	public String remark;
	public boolean isActive;
	public List<Location> locations;

	@Override
	public String getDesc() {
		return storeRoomName;
	}

	@Override
	public String getValue() {
		// Every store room reports the same value "0", so rooms cannot be told apart through
		// getValue; storeRoomId identifies them.
		return "0";
	}

}
