/*
 * Member amount statistics: total, consumed and increased amounts, each held as a string.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class CountVipClients implements Serializable {

    public String memberTotalAmount;
    public String memberConsumedAmount;
    public String memberIncreasedAmount;

}
