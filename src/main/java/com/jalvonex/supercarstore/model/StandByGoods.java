/*
 * One inventory entry: its id, the goods, an average price as text and an integer stock count.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class StandByGoods implements Serializable {
    private static final long serialVersionUID = 568973356442320796L;
    public String inventoryId;
    public GoodsBillDetail goods;
    public String averagePrice;
    public int inventoryNum;
}
