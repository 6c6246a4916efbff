/*
 * Wraps a list of WaitInventoryInBillDetail entries, which is null until assigned.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class SelectWaitInventoryInBillDetailResult implements Serializable {
	public List<WaitInventoryInBillDetail> selectWaitInventoryInBillDetail;
}
