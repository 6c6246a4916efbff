/*
 * Serializable payment figure for one employee, with the user's id, name and head icon.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

@SuppressWarnings("serial")
public class EmployeePayment implements Serializable {
    public String userId;
    public String userName;
    public String headicon;
    public String payment;
}
