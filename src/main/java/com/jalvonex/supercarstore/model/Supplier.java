/*
 * Supplier summary with bank account and contact lists, plus credit and a primary contact name and
 * phone. Credit and debt are strings, so any arithmetic on them needs parsing.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class Supplier implements Serializable {
	private static final long serialVersionUID = 1277050215229479933L;

	public String supplierId;
	public String supplierName;
	public List<BankAccounts> accounts;
	public List<SupplierContact> contacts;
	/**
	 *信用额度 supplier中是信用额度。
	 */
	public String credit;
	public String contactName;
	public String contactPhone;
	/**
	 *应付额度 supplier中是应付 新添加字段.仅仅用于详情
	 *在{@code SupplierManager} 中 使用的实体是{@code EditSupplierResult}
	 */
	public String debt;

}
