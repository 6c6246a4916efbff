/*
 * Serializable query and action parameters for inventory screens, covering in/out bill filters,
 * paging, parts category and brand filters, account settings and stocktaking totals. A caller
 * fills only the fields its call needs, and the rest keep Java defaults: null for objects and
 * false for primitive booleans.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InventoryRequest implements Serializable{
	public boolean isShowNullSupplier;
	public String inventoryFilterType;//入库、入库退货查询条件类型（待入库+已入库：inalready；待入库：indo；已入库：inok）
	public boolean needHighlight;//是否高亮贴
	public String tagId;//标签ID
	/**
	 * Boxed Integer, so start and max stay null until set, unlike the int paging fields of the
	 * other request classes.
	 */
	public Integer start;//起始行，接口调用后台时需要传入此参数
	public Integer max;//查询多少条，接口调用后台时需要传入此参数
	public List<String> inventoryInAndOutType;//入库类型
	/**
	* inventoryInAndOutBillId:出入库单ID
	* inventoryInAndOutBillCode：出入库单单号
	* supplierId：供货商ID按关键字查询的供货商ID
	* state：入库/入库退货单状态(inwait-待采购入库、inok-采购入库已入库、inbad-采购入库关闭){PRETREATMENT(预处理),NONPAYMENT(未结算),COMPLETION(已结账)} 出库/出库退货单状态(outwait-待办出库、outnok-已出库){PRETREATMENT(预处理),NONPAYMENT(未结算),COMPLETION(已结账)}
	* startTime/endTime:查询时，起始/终止时间的字符串
	 */

	public List<String> filterTypes;//"supplyWaitCar","allSupplyWait","returnWaitBill","returnNotProcess","lockedParStocks","threeNoChecks"
	public String inventoryInAndOutBillId;
	public String inventoryInAndOutBillCode;
	public String goodsCode;
	public String goodsName;
	public String operatorId;
	public String supplierId;
	public String state;
	public String startTime;
	public String endTime;
	public String payType;
	public String categoryId;
	public String customPayTypeId;
	public String carId;
	public String carNumber;
	public String cardId;
	public String materialBillId;
	public String purchaseBillId;
	public String purchaseOutBillId;
	public String key;
	/**
	 * Boxed Boolean, so null is a third state beside true and false.
	 */
	public Boolean isMatchThisModel;//是否只是匹配车型
	public String customerReturnBillId;//给后台传的参数，显示客服退货单编号
	public List<String> companyIds;//合伙人的企业Id

	public String firstCategoryId;//一级配件品类
	public String secondCategoryId;//二级配件品类
	public String commonUseBrand;//品牌
	public String matchCarType;//适用车型


	public String cancelReason; //账户设置 审核 作废原因
	/**
	 * Starts as true, so a new request marks the account active unless the caller clears it.
	 */
	public boolean isActive=true; //账户设置 是否启用
	public ArrayList<StockTakingBillGoods> stocktakingGoods;//库存盘仓  盘仓商品信息
	public String locationId; //库存盘仓 库位信息
	public String storeRoomId; //库存盘仓 库位信息
	/**
	 * Monetary totals are kept as strings, like the other amounts in these models.
	 */
	public String inventoriesLoss; //盘损金额
	public String inventoryProfit; //盘盈金额

	public String inventoryStocktakingBillId;//盘仓单Id

	public String statisticType;//统计类型（GOODS：配件，SERVICE：服务），
	public String totalTypeNum;//统计的商品（服务）品种总数
}
