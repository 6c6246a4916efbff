/*
 * A company with its address, a count string and the messaging accounts that belong to it.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ImCompany implements Serializable {

    public String companyId;
    public String companyName;
    public String address;
    public String num;
    public ArrayList<ImAccount> userImAccount;
}
