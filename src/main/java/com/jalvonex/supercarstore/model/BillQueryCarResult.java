/*
 * Result of looking up a car for billing: the car, its customer and client, past receptions,
 * member cards, reminders and any booking. memberCardInfo and reminding start as empty lists,
 * while receptions and booking stay null until set.
 */
package com.jalvonex.supercarstore.model;

import com.jalvonex.supercarstore.model.base.DeepCloneable;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询车辆操作的返回信息
 * 
 */
public class BillQueryCarResult extends DeepCloneable {
	private static final long serialVersionUID = 465162030514850682L;
	public CarInfo car;
	public Customer customer;
	public Client client;
	public List<Reception> receptions;
	public ArrayList<MemberDetail> memberCardInfo = new ArrayList<MemberDetail>();
	public ArrayList<Reminding> reminding = new ArrayList<Reminding>();
	public BookingDetail booking;
}
