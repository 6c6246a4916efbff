/*
 * Carries a store room id together with an active flag.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class StoreRoomDetailRequest implements Serializable {

	private static final long serialVersionUID = 5505336858305889272L;
	public String storeRoomId;
	public boolean isActive;

}
