/*
 * Request holding a single receiver address id, read and written through its getter and setter.
 */
package com.jalvonex.supercarstore.model.request;

public class DelectDeliveryAddressRequest {
    private String receiverAddressId;//地址id

    public String getReceiverAddressId() {
        return receiverAddressId;
    }

    public void setReceiverAddressId(String receiverAddressId) {
        this.receiverAddressId = receiverAddressId;
    }
}
