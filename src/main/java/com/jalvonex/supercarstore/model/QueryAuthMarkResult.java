/*
 * Authorization result: a mode code, the set of permission strings granted to the employee, a user
 * type, a role code and manager type codes.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.HashSet;

public class QueryAuthMarkResult implements Serializable {

    private static final long serialVersionUID = 8676734492240853535L;
    // 1：无结构无权限，2：有结构验证权限，3：无结构验证权限
    public int type;
    // 员工被赋予的权限
    public HashSet<String> acl;
    // 用户类型
    public String userType;
    // 角色code
    public String roles;
    // 1:门店，2:管理处，3:区域，4:品牌，5：系统
    public String managerTypes;

    /**
     * Starts acl empty so membership checks need no null test; java.io deserialization skips this
     * constructor and takes acl from the stream.
     */
    public QueryAuthMarkResult() {
        acl = new HashSet<String>();
    }
}
