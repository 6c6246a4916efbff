/*
 * Member-card bill sent to the server: car and card holder, card sort, packages, seller, pay
 * types, amounts and discount, with goods and service lines split into counted, plain and gift
 * lists. Several flags are digit strings rather than booleans, and lakalaDetail carries the
 * payment result when that pay route is used.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AddMemberDetail implements Serializable {
	private static final long serialVersionUID = -3160745078944875249L;
	public CarItem car;

	public String cardSortId;

	public ArrayList<Package> packages;



	public String sellerId;
	public String customPayTypeId;
	public String payType;// 货款支付方式
	public String paid;// 已付款
	public float discount;// 折扣
	public String remark;// 备注
	public String billId;// 美业收银提交id
	public String paymentBillId;// 支付回执账单id
	/**
	 * This is a plain int, so it reads 0 when never set, which is none of the listed modes.
	 */
	public int checkType;//校验方式1面容支付，2密码，3声纹
	public List<String> availableCars;
	public String operationType;

	public String totalAmount;//订单总金额
	public ArrayList<GoodsBillDetail> countGoodsList;//需要计次（折扣前）的商品
	public ArrayList<ServiceBillDetail> countServiceList;//需要计次（折扣前）的服务
	public ArrayList<GoodsBillDetail> goodsList;
	public ArrayList<ServiceBillDetail> serviceList;
	public ArrayList<GoodsBillDetail> giftGoodsListWithFreeItems;//收银-自动策略-需要传递的赠送商品（也包含收费子项）
	public ArrayList<ServiceBillDetail> giftServiceListWithFreeItems;//收银-自动策略-需要传递的赠送服务(也包含收费子项)
	public Client cardHolder;
	public String checkNeedAuth;//1-需要权限校验，2-不需要权限校验
	
	
	public String firstCharge;//是否首充：1-首充，0-非首充
	public String firstGift;//是否首赠：1-首赠，0-非首赠
	public int type;//充值策略
	public LakalaPayResult lakalaDetail;//拉卡拉支付成功返回的信息
	public boolean useSellerIdForCommission;

	public String printBill;//是否打印回执单：	0 不打印  1打印
}
