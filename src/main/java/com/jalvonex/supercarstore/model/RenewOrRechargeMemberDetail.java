/*
 * Gathers one member card renewal or recharge bill: ids, contact, card data, amounts as strings,
 * pay type, and separate ArrayLists for cars, services, goods, packages, counted items and gift
 * items.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.ArrayList;

public class RenewOrRechargeMemberDetail implements Serializable{
	
	/**
	 * A fixed serialVersionUID keeps serialized instances readable after compatible field changes;
	 * without it Java derives one from the class shape.
	 */
	private static final long serialVersionUID = -6604209366190639265L;
	public String billId;
	public String paymentBillId;
	public String contactName;
	public String contactPhone;
	public String dateCreated;
	public String cardName;
	public String cardId;
	public String cardCode;
	/**
	 * discount is a float while prices and amounts are Strings, so any arithmetic across them
	 * needs parsing first.
	 */
	public float discount;
	public String sellPrice;
	public String totalAmount;
	public String remark;
	public String payType;
	public String paid;
	public boolean validForEver;
	public String validMonth;
	public String validTime;
	public String firstCharge;
	public String firstGift;
	public String operationType;//续卡或充次
	public ArrayList<CarInfo> cars;
	public ArrayList<ServiceBillDetail> serviceList;
	public ArrayList<GoodsBillDetail> goodsList;
	public ArrayList<Package> packages;
	public ArrayList<ServiceBillDetail> countServiceList;
	public ArrayList<GoodsBillDetail> countGoodsList;
	public ArrayList<ServiceBillDetail> giftServiceListWithFreeItems;
	public ArrayList<GoodsBillDetail> giftGoodsListWithFreeItems;
	public String cardSortId;
	public boolean isCardSortValid;
	public String validDesc;
	public String carNumber;
	public State type;
	public String customPayTypeId;
	public boolean checkNeedAuth;
	public String sellerId;
	public LakalaPayResult lakalaDetail;
	public String printBill;
	public boolean useSellerIdForCommission;
}
