/*
 * Request with a name, price, goods name and an isService flag.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class AddSimpleInfoRequest implements Serializable {
	private static final long serialVersionUID = -5873530496637373243L;
	public String name;
    public String price;
	public String goodsName;//goods名称
	public boolean isService;
}
