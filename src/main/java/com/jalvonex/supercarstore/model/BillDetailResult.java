/*
 * Bill detail returned for display, extending DeepCloneable. It combines the bill header,
 * customer, car and client, the goods, service and member-card lines each with a summary total,
 * payment history split into billCheckDetails and memberCardCheckDetails, repayments, settlement
 * amounts, picked materials, reminders and dispatch information. Money values are strings, while
 * discount is a float.
 */
package com.jalvonex.supercarstore.model;

import com.jalvonex.supercarstore.model.base.DeepCloneable;

import java.util.ArrayList;
import java.util.List;

/**
 * 开单详情
 * 
 */
public class BillDetailResult extends DeepCloneable {
	private static final long serialVersionUID = 958641880020259088L;
	public String billId;
	public Customer customer;
	public String serviceFirstCategoryNames;// 服务所有类别名称，逗号分隔
	public String serviceCategoryNames;// 服务所有类别名称，逗号分隔
	public float discount;
	public String paid;
	public String total;
	public String contactName;
	public String contactPhone;
	public CarInfo car;
	public String mileage;
	public String recommendBaoYangMileage;// 建议保养里程
	public String oilMeter;
	public String remark;
	public String companyRemark;// 公司自定义文案
	public String carId;
	public Client client;
	public ArrayList<GoodsBillDetail> billGoods;
	/**
	 * Summary amount for billGoods, carried as a string beside the list; billServiceTotal plays
	 * the same role for billServices.
	 */
	public String billGoodsTotal;
	public ArrayList<ServiceBillDetail> billServices;
	public String billServiceTotal;
	public ArrayList<MemberItem> billMemberCards;
	public ArrayList<MemberDetail> items;

	public State stateOption;
	public String otherTotal;
	public State oilMeterOption;
	public List<BillCheckDetails> billCheckDetails;
	public MemberDetail checkMemberCardInfo;
	/**
	 * Boolean companion to detection, false on a new instance.
	 */
	public boolean hasDetection;
	public CarConditionResult detection;
	public String dateCreated;
	public String planFinishTime;
	public String billType;
	public String originalTotal;
	public String receptionTotalPrice;
	public List<BillCheckDetails> memberCardCheckDetails;
	public String unclearedDebt;
	/**
	 * Creator of the bill; payee below reuses the same Creator type for the person who took
	 * payment.
	 */
	public Creator creator;
	public List<BillRepaymentInfo> billRepaymentInfos;
	public Creator payee;
	public String checkDate;
	public String billCheckRemark;
	public String shareCapitalAmount;
	public String bonusAmount;
	public String couponDeductionAmount;
	public WechatMessageIsPush wechatMessageIsPush;
	public String depositedPrice;
	public String depositedAmount;
	public ServiceBillDetail maintenanceBillService;
	public boolean isExistReverseSettlement;
	/**
	 * Id of the material bill, held alongside the full materialBill object.
	 */
	public String materialBillId;
	public String discountAmount;
	public SourceTypeInfo sourceType;
	public ShouQianBaReceivedCheckDetail shouQianBaReceivedCheckDetail;
	public MaterialBill materialBill;
	public List<MaterialGood> hasPickedMaterialGood;
	public boolean waitInStore;
	public String step;
	public MemberDetail memberCard;
	public ArrayList<Reminding> reminding;
	public String billCode;
	public String lastMileage;
	public DispatchBill dispatchInfo;// 派单信息
}
