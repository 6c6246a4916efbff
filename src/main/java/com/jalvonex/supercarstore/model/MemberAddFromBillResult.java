/*
 * Result of adding a member card from a bill: the card and its bill card id.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class MemberAddFromBillResult implements Serializable{
    public MemberDetail memberCard;
    public String billMemberCardId;

}
