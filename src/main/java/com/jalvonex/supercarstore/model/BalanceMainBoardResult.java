/*
 * Balance dashboard with two BalanceItem buckets, normal and other, each holding its own total and
 * breakdown.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 资金管理
 * 
 */
public class BalanceMainBoardResult implements Serializable {
	public BalanceItem normal;
	public BalanceItem other;
}
