package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class ChangeMemberCardItemsRequest implements Serializable {
    /*卡ID*/
    public String cardId;
    /*免费充赠项目 并且免费项目为无限次使用*/
    public List<GoodsBillDetail> cardCountGoodsList;
    /**
     * The service list follows the same rule as the goods list above: free items with unlimited
     * use.
     */
    public List<ServiceBillDetail> cardCountServiceList;
    /*免费充赠项目 并且免费项目不为无限次使用*/
    public List<GoodsBillDetail> giftGoodsListWithFreeItems;
    /**
     * Services that pair with the goods list above: free items with limited use.
     */
    public List<ServiceBillDetail> giftServiceListWithFreeItems;
    /*false-没有退款 true-有退款*/
    public boolean isRefund;
    /*退款方式（有退款的时候才传0 现金 1其他 2自定义）*/
    public String payType;
    /*退款金额（有退款的时候才传）*/
    public String returnAmount;
    /*自定义退款方式*/
    public String customPayTypeId;
    /*备注信息（非必传）*/
    public String remark;
}
