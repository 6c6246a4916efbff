/*
 * Three partner counts, each returned as a string rather than a number.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 开单有礼查询活动完成人数
 * 
 * 
 */
public class SumPartnerTotalResult implements Serializable {

	public String promoterNum;
	public String shareHolderNum;
	public String distributorNum;
}
