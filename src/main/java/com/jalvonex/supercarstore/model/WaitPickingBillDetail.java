/*
 * Serializable picking record tying a bill and a material bill to a car and its model. Waiting and
 * picked quantities are floats, and the picked cost is a string.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class WaitPickingBillDetail implements Serializable {

    public String billId;
    public String billCode;
    public String uniqueId;//补货员选中同一个进口货源的时候，该id生效
    public String dateCreated;
    public State materialBillStateOption;//code:1待取料、3待审核、4已完成
    public State stateOption;
    public String materialBillId;//取料单ID
    public float waitPickNum;
    public float pickedNum;
    public String pickedCostPrice;
    public String realName;
    public String headIcon;
    public String serviceCategoryNames;//服务分类
    public String carNumber;
    public ModelDetail modelDetail;
}
