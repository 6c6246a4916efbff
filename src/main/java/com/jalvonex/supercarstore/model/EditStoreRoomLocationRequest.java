/*
 * Serializable edit of a location within a store room: its ids, name, remark and active flag.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class EditStoreRoomLocationRequest implements Serializable {
    public String storeRoomId;
    public String locationName;
    public String locationId;
    public String remark;
    public boolean isActive;
}
