/*
 * Store room data sent in a request: id, name, active flag and remark.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class AddStoreRoomRequest implements Serializable {
	public String storeRoomId;
	public String storeRoomName;
	public boolean isActive;// true-启用、false-弃用
	public String remark;
}
