/*
 * Request saving a warehouse direct outbound bill. Picking user, quantity and price are strings,
 * with a remark and the outbound goods lines.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

/**
 * 其他出库单请求对象
 */
public class OtherInventoryOutRequest implements Serializable {

    public String otherInventoryOutBillId; //其他出库单号（为空时新增，否则为修改）
    public String pickingUserId; // 领料人（userId）
    public String num; // 数量
    public String price; // 单价（无价格时传空值）
    public String remark; // 备注
    public List<InventoryOutGoods> inventoryOutGoods; // 出库货品（必须传，必须含同一货品下的所有货品信息）
}
