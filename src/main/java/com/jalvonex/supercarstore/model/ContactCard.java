/*
 * Minimal serializable contact card with id, name and phone, all strings.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class ContactCard implements Serializable {

    private static final long serialVersionUID = 6431862032196372547L;

    public String contactId;// 联系人ID
    public String name;// 联系人姓名
    public String phone;

}
