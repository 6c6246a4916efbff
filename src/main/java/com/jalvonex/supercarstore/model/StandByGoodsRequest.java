/*
 * Search request with a key, a store room id boxed as Long so it may be null, and start and max
 * ints.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class StandByGoodsRequest implements Serializable {

    private static final long serialVersionUID = -1890229083107848373L;
    public String key;
    public Long storeRoomId;
    public int start;
    public int max;
}
