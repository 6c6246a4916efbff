/*
 * Single-field serializable request carrying the storeRoomId of the store room to delete.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 删除仓库请求参数
 * 
 * 
 */
public class DeleteStoreRoomRequest implements Serializable {

    private static final long serialVersionUID = -8439391956095996232L;

    public String storeRoomId;

}
