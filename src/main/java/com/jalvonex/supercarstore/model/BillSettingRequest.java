package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 开单 多单和流程设置 请求 model
 * 
 */
public class BillSettingRequest implements Serializable {
	/**
	 * Wraps one settings model, which starts null.
	 */
	public BillSettingModel billSettingModel;
}
