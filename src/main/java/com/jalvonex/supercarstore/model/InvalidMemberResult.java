/*
 * Holds one member card bill id behind a plain getter and setter; unlike most models here, it is
 * not Serializable.
 */
package com.jalvonex.supercarstore.model;

public class InvalidMemberResult {
    private String memberCardBillId;

    public String getMemberCardBillId() {
        return memberCardBillId;
    }

    public void setMemberCardBillId(String memberCardBillId) {
        this.memberCardBillId = memberCardBillId;
    }
}
