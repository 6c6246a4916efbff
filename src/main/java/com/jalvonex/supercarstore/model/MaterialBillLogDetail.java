/*
 * Serializable per-goods picking log line with name, code, quantities and state, all as strings.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class MaterialBillLogDetail implements Serializable {
	public String goodsName;
	public String goodsCode;
	public String num;
	public String pickedNum;
	public String state;
}
