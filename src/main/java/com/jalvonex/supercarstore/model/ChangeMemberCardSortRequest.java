/*
 * Moves a card to another card sort by id, with a remark.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class ChangeMemberCardSortRequest implements Serializable {
    public String cardId;
    public String cardSortId;
    public String remark;
}
