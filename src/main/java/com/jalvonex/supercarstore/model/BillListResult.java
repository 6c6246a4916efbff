/*
 * Bill list result with two lists, rows and nt; both start empty, so a fresh instance can be
 * iterated without a null check.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 进店开单列表，已支付，已完工，取消接车，历史单
 * 
 */
public class BillListResult implements Serializable {
	private static final long serialVersionUID = -2564203245865202309L;
	public ArrayList<ReceptionRecord> rows = new ArrayList<ReceptionRecord>();
	public ArrayList<ReceptionRecord> nt = new ArrayList<ReceptionRecord>();
}
