/*
 * Contact entry holding both contactName/contactPhone and name/phone/telephone fields, a gender
 * string with its State option, a primary flag and a relationship.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 服务顾问
 * 
 * 
 */
public class Contact implements Serializable {
    private static final long serialVersionUID = -2546020774949657168L;

    public String contactId;
    public String contactName;
    public String contactPhone;
    public String name;
    public String telephone;
    public String phone;
    public String gender;
    public State genderOption;
    public boolean isPrimary;
    public String relationship;

}
