/*
 * One other-outbound bill with its code, count, price, picking user, outbound time, cancellation
 * details, creator, remark, state and goods lines.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class InventoryOutDetail implements Serializable {

    public String otherInventoryOutBillId;
    public String otherInventoryOutBillCode;
    /**
     * Count and price are strings here, while each goods line keeps num as a float.
     */
    public String num;
    public String price;
    public String pickingUserName;
    public String pickingUserId;
    public String inventoryOutTime;
    public String cancelUserName;
    public String cancelTime;
    public String cancelReason;
    public String dateCreate;
    public String creatorName;
    public String remark;
    public State stateOption;
    public List<InventoryOutGoods> inventoryOutGoods;
}
