/*
 * Id and name of a parent department, both strings that stay null until set.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class ParentDepartment implements Serializable {
    public String id;
    public String name;
}
