/*
 * Serializable page of WaitPickingBillDetail rows with running totals and the record count, all as
 * strings.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class WaitPickingBillResult implements Serializable {

    public String pickedTotal;//最上面显示的主数据累计取料
    public String costPriceTotal;//累计取料金额
    public String total;//待取料总记录数量
    public List<WaitPickingBillDetail> rows;

}
