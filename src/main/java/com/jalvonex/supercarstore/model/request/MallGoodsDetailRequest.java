/*
 * Request carrying one storeGoodsId string through a plain getter and setter.
 */
package com.jalvonex.supercarstore.model.request;

public class MallGoodsDetailRequest {
    private String storeGoodsId;

    public String getStoreGoodsId() {
        return storeGoodsId;
    }

    public void setStoreGoodsId(String storeGoodsId) {
        this.storeGoodsId = storeGoodsId;
    }
}
