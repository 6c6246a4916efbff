package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class GoodServiceItem implements Serializable {
    /**
     * The fixed serial id keeps serialized items readable across compatible field changes.
     */
    private static final long serialVersionUID = 2445369078317041775L;
    public String id;    //  myitemtable中的id（itemId是webLan中的）
    public String alias;    //  myitemtable中的alias
    /**
     * type is a string, so compare it as text from "1" to "4".
     */
    public String type;    //  1，自产品：转自goodstable   2，自服务:转自servicetable   3，第三方产品:转自webLan中goodstable   4，第三方服务:转自webLan中servicetable
    public String itemId;    //  其他服务项目  备注
    public String itemType;    //  商城goodstable或者servicetable，来源于webLan中
    public String itemName;    //  商城goodstable或者servicetable
    public String itemCode;    //  商城goodstable或者servicetable
    public String referencePrice;    //  商城goodstable或者servicetable
    public String price;    //  商城goodstable或者servicetable
    public String memberPrice;    //  商城goodstable或者servicetable
    public String lastBuyerPrice;    //  商城goodstable或者servicetable
    public String itemFormat;    //  商城goodstable或者servicetable，可能为空
    public String thumbnail;    //  商城goodstable或者servicetable
    public String remark;    //  商城goodstable或者servicetable
    /**
     * Quantities are floats, so fractional amounts are allowed and equality checks are inexact.
     */
    public float num;    //  商城goodstable或者servicetable,改为float
    public float discount;    //  商城goodstable或者servicetable
    public TimeSpan timeSpan;
    public float inventoryNum; //库存
    public State itemTypeOption;
    public String cardId; //所属的卡计次服务id

    // 云端相关
    public String cloudGoodsId; //云端商品id
    public String cloudServiceId;  //云端服务id
    public String cloudServiceItemId;  //云端服务id
    public String cloudTagId; //云端商品服务标签id
    /**
     * The cloud goods type comes as a State object, not a bare code.
     */
    public State cloudGoodsTypeOption; ///1 商品 2 服务

    //卡项
    public boolean isNumCountless;//次数无限
}
