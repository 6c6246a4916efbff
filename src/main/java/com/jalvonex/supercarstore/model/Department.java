/*
 * Department node with id, name, parent id, a share count, sharing and central-company flags, and
 * a list of SubDepartment children.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class Department implements Serializable {
    public String id;
    public String name;
    public String shareCompanyNum;
    public boolean isShareAll;
    public boolean isBelongToCentralCompany;
    public String parentId;
    public List<SubDepartment> subDepartment;
}
