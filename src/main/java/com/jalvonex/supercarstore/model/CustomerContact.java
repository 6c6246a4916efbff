/*
 * Customer contact with id, name, phone and relationship text, used in CustomerDetailResult's
 * contact list.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

// 客户联系人
public class CustomerContact implements Serializable {
    private static final long serialVersionUID = 5472564303259597923L;

    public String contactId;
    public String name;
    public String phone;
    public String relationship;

}
