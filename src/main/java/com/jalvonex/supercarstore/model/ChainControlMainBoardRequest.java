/*
 * A time range and a sort flag for the chain sales board, all as strings.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class ChainControlMainBoardRequest implements Serializable{
    public String startTime;
    public String endTime;
    public String orderBySaleTotal;
}
