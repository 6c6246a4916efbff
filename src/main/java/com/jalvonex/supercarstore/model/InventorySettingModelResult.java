/*
 * Serializable wrapper that carries one InventorySettingModel in its single public field.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

//设置类 写成了结果类名
public class InventorySettingModelResult implements Serializable {
	private static final long serialVersionUID = 5200037404446857508L;
	public InventorySettingModel inventorySettingModel;
}
