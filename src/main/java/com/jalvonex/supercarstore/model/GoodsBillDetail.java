package com.jalvonex.supercarstore.model;

import android.text.TextUtils;

import com.jalvonex.supercarstore.model.base.DeepCloneable;

import java.util.ArrayList;
import java.util.List;

public class GoodsBillDetail extends DeepCloneable {

    /**
     * The fixed serial id keeps serialized bill details readable across compatible field changes.
     */
    private static final long serialVersionUID = -7827846495691072193L;
    public CarInfo car;

    public String goodsId; //商品列表表主键
    public String billGoodsId;
    public String goodsCode; //商品编码
    public String brandName; //品牌名称
    public String goodsName;  //商品名称
    public String cloudGoodsCode; //云端商品编码
    public String cloudGoodsName; //云端商品名称
    /**
     * Money values are strings, so parse them before any arithmetic.
     */
    public String total;  //小计(商品)
    public String oldPrice;    //老开单选择的总价，后同上
    public String lastPurchasePrice; //最近一次进价
    public String lastBuyerPrice;    //vip最近购买价
    public String price; //销售价(商品)        1：零售价
    public String memberPrice; //会员价(商品)   2：会员价
    public String referencePrice;
    public String thumbnail; //缩略图
    public String secondCategoryId; //所属品牌(商品列表)
    public String cardGoodsId; //卡项商品列表表主键（该字段值不为空时，goodsId,goodsCode,brandName,goodsName,thumbnail,secondCategoryId有值）
    public String cloudGoodsId; //云端商品id
    public CloudGoodsInfo cloudGoods;
    public String cloudTagId; //云端标签id
    public State cloudGoodsTypeOption; ///1 商品 2 服务
    public String cardId; //所属的会员卡id 保存到服务器
    public String cardName; //所属的会员卡名称--查看单据时需要显示

    /**
     * The ArrayList fields have no initializer and stay null until assigned.
     */
    public ArrayList<GoodsDetailSupplierInfo> supplierInfos;  //供货单位
    public String categoryId; //商品类别id
    public String firstCategoryName;
    public String firstCategoryId;
    public String secondCategoryName;
    /**
     * num and discount are floats, so fractional quantities work but equality comparisons are
     * inexact.
     */
    public float num; //数量
    public float inventoryNum; //实际库存
    public float inventoryTotalNum; // 总库存（含锁定库存）
    public float localPreNum; //上一次库存
    public float tempLocalPreNum; //上上次库存
    public float discount; //折扣
    public boolean isNumCountless; //次数是否无限
    public String inventoryId; //库存关系表id
    public ArrayList<GoodsInventoryDetail> inventories;
    public String costPrice;    //收货时候成本价，不落本地库，只是管理员公式显示用
    public StoreRoomDetail storeRoom;
    public ArrayList<String> images;
    public Location location;
    public String unit;
    public String type;
    public String remark;
    public boolean isActive;

    public String manufactoryType;  //1-国产 2-合资 3-进口

    //配件信息
    public String barCode;  //OEM码
    public String origin; //产地
    public String alias; //配件别名
    public String matchCarType; //所属车型
    public String standard; //规格型号

    /**
     * Any count arithmetic must skip -1, the pending marker, and not treat it as a quantity.
     */
    public int originalNum; // 默认值为0，  -1 代表状态为待定。
    public boolean isStandBy; // 是否（头一次）待定

    //采购单
    public List<InventoryInDetail> inventoryInDetails;     //每次收货对应的
    public String inventoryInBillCode;
    public String inventoryInDetailCode;
    public String inventoryInDetailId;


    //收货单相关有效期字段
    public boolean isValidForever; //是否永久有效
    public String validTime; //配件有效日期
    public String validTimeInfo; //有效期说明信息

    public String commonUseBrand; //通用车型品牌
    public String goodsFormat; //型号

    public boolean needMaintenance;//是否需要保养
    public String maintenanceItemId;  //保养项目id
    public String maintenanceItemName;  //保养项目name
    public TimeSpan timeSpan;//保养时间、公里数

    public String tagId;//标签id
    public String tagName;//标签name

    /**
     * A boxed Boolean, so it can be null, and unboxing a null throws NullPointerException.
     */
    public Boolean isShare; //商品配置
    public String saleSupplierCount;

    public CarItem carItem;

    public String alarmNum; //备注字段中的数量

    public boolean isShowCostPrice;//成本价格是否展示标识，为true 展示成本价格，为false 展示销售价格

    // 没有本地商品id时视为云端商品
    public boolean isCloudGoods() {
        // TextUtils.isEmpty is true for null or "", so either one marks a cloud item; cloudGoodsId
        // is not checked.
        return TextUtils.isEmpty(goodsId);
    }
}
