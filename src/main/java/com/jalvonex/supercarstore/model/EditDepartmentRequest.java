/*
 * Serializable department edit: its id, parent id, name, and company ids packed into one string.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

@SuppressWarnings("serial")
public class EditDepartmentRequest implements Serializable {
    public String id;
    public String parentId;
    public String name;
    public String companyIds;
}
