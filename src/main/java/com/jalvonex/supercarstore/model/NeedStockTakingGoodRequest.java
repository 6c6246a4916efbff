/*
 * Request naming the store room by a boxed Long id, which may be left null.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class NeedStockTakingGoodRequest implements Serializable {

    private static final long serialVersionUID = -3451828183602267702L;
    public Long storeRoomId; // 仓库Id

}
