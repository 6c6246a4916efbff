/*
 * Supplier data sent in a request: code, name, contact, fax, address, active and share flags,
 * remark, bank accounts and contact people.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class AddInventorySupplierRequest implements Serializable {
	public String supplierId;
	public String supplierCode;
	public String supplierName;
	public String contactName;
	public String contactPhone;
	public String fax;
	public String address;
	public boolean isActive;
	public boolean isShare;
	public String remark;
	public List<BankAccounts> accounts;
	public List<SupplierContact> contacts;
	
}
