/*
 * Paging request for the member card list, given as start and max.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 会员卡列表请求
 * 
 */
public class MemberListCardSortRequest implements Serializable {

	public int max;
	public int start;
}
