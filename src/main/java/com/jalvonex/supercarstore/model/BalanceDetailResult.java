/*
 * Paged balance listing that adds the wallet balance to the fields inherited from
 * BasePagingResult.
 */
package com.jalvonex.supercarstore.model;

/**
 * 资金管理
 * 
 */
public class BalanceDetailResult<T> extends BasePagingResult {
	public String walletBalance;
}
