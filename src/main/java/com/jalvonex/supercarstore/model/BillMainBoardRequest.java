package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 开单 主面板 面板信息 请求信息
 * 
 */
public class BillMainBoardRequest implements Serializable {
	/**
	 * Only the bill id is sent for the main-board lookup.
	 */
	public String billId;
}
