/*
 * Bill operation log: a list of log entries plus the bill's state option.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

/**
 * 获取 开单记录
 * 
 */
public class BillListLogResult implements Serializable {
	private static final long serialVersionUID = 923617491206849582L;
	public List<BillLogDetail> billLogDetails;
	public State billStateOption;

}
