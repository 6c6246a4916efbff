/*
 * Serializable supplier record: its id, name, phone, address, fax, remark, contact list and bank
 * accounts.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 查询供应商信息
 */
public class EditSupplierResult implements Serializable {
    private static final long serialVersionUID = 6103834057846031283L;
    public String supplierId;
    public String supplierName;
    public String contactPhoneOrTelephone;
    public String address;
    public String fax;
    public String remark;
    /**
     * Contacts start as an empty list while accounts start null, so only accounts needs a null
     * check.
     */
    public List<SupplierContact> contacts = new ArrayList<SupplierContact>();
    public List<BankAccounts> accounts;
}
