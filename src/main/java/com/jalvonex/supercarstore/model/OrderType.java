/*
 * Online payment bill type held as two fields: the raw type code and the BaseState option used for
 * display. Both are reached only through getters and setters. They are set separately, so nothing
 * keeps the code and the option matching; a caller changing one must set the other as well.
 */
package com.jalvonex.supercarstore.model;

public class OrderType {

    private String onlinePaymentBillType; //单据类型 APPSTORE_SHOPORDER' BILL_TYPE APPSTORE_SHOPORDER
    private BaseState onlinePaymentBillTypeOption; // 显示的单据类型  BaseState('APPSTORE_SHOPORDER', '商城单'), OrderType != ALL,
    // BaseState('APPSTORE_APPOINMENTORDER', '预约单')
    //orderType == ALL 时不会有SHOPORDER和BOOKORDER

    public String getOnlinePaymentBillType() {
        return onlinePaymentBillType;
    }

    public BaseState getOnlinePaymentBillTypeOption() {
        return onlinePaymentBillTypeOption;
    }

    public void setOnlinePaymentBillType(String onlinePaymentBillType) {
        this.onlinePaymentBillType = onlinePaymentBillType;
    }

    public void setOnlinePaymentBillTypeOption(BaseState onlinePaymentBillTypeOption) {
        this.onlinePaymentBillTypeOption = onlinePaymentBillTypeOption;
    }
}
