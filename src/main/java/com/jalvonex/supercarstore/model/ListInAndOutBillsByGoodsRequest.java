/*
 * Serializable query for the in/out stock records of a set of goods ids. It filters by plate,
 * supplier, record type and time range, and is paged by start and max.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

/*
* 获取出入库记录
* */
public class ListInAndOutBillsByGoodsRequest implements Serializable{
    public int start;//	起始行
    public int max;	//查询多少行
    public List<String> goodsId;//商品ID集合
    public String carNumber;//车牌号
    public String supplierId;//供应商ID
    public String inventoryInAndOutType;//入库出库类型
    public String startTime;//yyyy-MM-dd',请传入此时间与全年年初时间（yyyy-01-01）比较，取较大者
    public String endTime;//如：'{0}-12-31 23:59:59'

}
