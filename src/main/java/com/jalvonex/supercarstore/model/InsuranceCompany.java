/*
 * One insurance company choice: a numeric value, boxed so it can be null, and its description.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class InsuranceCompany implements Serializable {
    private static final long serialVersionUID = -8443138998614497453L;
    public Integer value;
    public String desc;

}
