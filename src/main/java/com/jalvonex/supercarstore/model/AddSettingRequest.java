/*
 * Inventory setting; both fields are boxed, so either may be null when unset.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class AddSettingRequest implements Serializable {
	private static final long serialVersionUID = -4283850541308566917L;
	public Long storeRoomId;// 仓库设置主表id
	public Boolean isAutoDeduction;// true-自动领料，false-手动领料
}
