/*
 * Request scoping the department or job lookup to one companyId.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 查询部门或岗位请求
 * 
 * 
 */
public class DepartmentOrJobRequest implements Serializable {
    public String companyId;
}
