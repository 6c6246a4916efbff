/*
 * Stored-value statistics with balance, added and deducted amounts; all three are strings, so any
 * sum needs parsing first.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 储值统计
 * 
 * 
 */
public class CountDeposit implements Serializable {

    private static final long serialVersionUID = -9016417833333952326L;

    public String depositBalance;// 储值余额
    public String increasedAmount;// 储值增加金额
    public String deductionAmount;// 储值扣除金额

}
