/*
 * A promoter's id, name and phone, as listed in PromoterResult rows.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class Promoter implements Serializable {

    /**
     * 推广人
     */
    public String promoterName;
    /**
     * 推广人id
     */
    public String promoterId;
    /**
     * 推广人电话
     */
    public String promoterPhone;

}
