/*
 * Client statistics: client, car and member totals with their increases and a member percentage,
 * all held as strings.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class CountClients implements Serializable {

    public String clientNums;
    public String increasedClientNums;
    public String carTotalNums;
    public String increasedCarNums;
    public String memberTotalNums;
    public String memberPercent;

}
