/*
 * One sale offer linking a supplier goods id to a cloud goods id, with the prices as strings, the
 * supplier as a Company, and the cloud goods type both as a string and as a State.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class SaleInfo implements Serializable {
	public String supplierGoodsId;
	public String cloudGoodsId;
	public String brand;
	public String oe;
	public String price;
	public String name;
	public boolean hasImage;
	public State cloudGoodsTypeOption;
	public String cloudGoodsCode;
	public Company supplierInfo;
	public String referencePrice;
	public String cloudGoodsType;
}
