/*
 * Customer name, phone and gender, with gender held both as a string and as a State option.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/** 客户信息 **/
public class Customer implements Serializable {

    public String customerName;
    public String gender;
    public State genderOption;
    public String customerPhone;

}
