/*
 * Serializable store room list filter holding only the active flag.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class ListStoreRoomRequest implements Serializable{
    public boolean isActive;//是否启用(true为启用)
}
