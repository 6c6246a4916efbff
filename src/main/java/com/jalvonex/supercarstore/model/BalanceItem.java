/*
 * One balance bucket: a total plus its breakdown by payment type in PayTypeDetail entries.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

/**
 * 资金管理 -- 可用金额 不可用金额 冻结金额
 * 
 */
public class BalanceItem implements Serializable {
	public String total;
	public List<PayTypeDetail> payTypeDetail;
}
