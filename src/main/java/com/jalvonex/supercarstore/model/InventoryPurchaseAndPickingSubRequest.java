package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

/**
 * Amounts are text while discount is a float that defaults to 0 if unset. paid matters only when
 * purchaseType is CASH.
 */
public class InventoryPurchaseAndPickingSubRequest implements Serializable{
	public String supplierId;//供应商ID
	public float discount;//手动输入促销优惠"促销"转给后台的值
	public String inventoryInUserId;//入库agent
	public String pickingUserId;//领料经办人
	public String purchaseType;//采购类型，CASH：现结，CREDIT：赊账
	public String purchaseTime;//采购时间
	public String paid;//已付金额，只有采购类型为CASH时才会暂用该字段
	public String total;//应付金额
	public String remark;//备注
	public String shipping;//运费。如果没有，可不传。
	public String purchaseUserId;//采购员id
	public String supplyBillCode;//供货单号
	public String logisticsBillCode;//物流单号
	public String logisticsCompany;//物流公司
	public String purchaseAndPickingRemark;//进货&领料单备注

	public List<PurchaseGoods> purchaseBillGoods;//采购配件详情
}
