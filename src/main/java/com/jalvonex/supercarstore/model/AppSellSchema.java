/*
 * A BaseState with an isCheck selection flag; both constructors only delegate to BaseState.
 */
package com.jalvonex.supercarstore.model;

public class AppSellSchema extends BaseState {
	
	// 开单支付方式
	public static final String TYPE_BILL_PAY = "0";
	public boolean isCheck;
	public AppSellSchema() {
		super();
	}

	public AppSellSchema(String id, String name) {
		super(id, name);
	}
	
	
}
