/*
 * Identifies a partner by id, name and phone. All three are plain strings, so no format is checked
 * here.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class Partner implements Serializable {
    /**
     * 合作伙伴编号
     */
    public String partnerId;
    /**
     * 合作伙伴名称
     */
    public String partnerName;
    /**
     * 合作伙伴电话
     */
    public String partnerPhone;

}
