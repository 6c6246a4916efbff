/*
 * Fuller supplier record than Supplier, adding code, fax, address, remark and share and active
 * flags alongside accounts and contacts, but without a debt field.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class SupplierDetail implements Serializable {
	public String supplierId;
	public String supplierName;
	public String fax;
	public String address;
	public String remark;
	public String credit;
	public boolean isShare;
	public boolean isActive;
	public String supplierCode;
	public String contactName;
	public String contactPhone;
	public List<BankAccounts> accounts;
	public List<SupplierContact> contacts;
}
