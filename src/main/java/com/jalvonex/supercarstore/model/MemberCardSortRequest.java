/*
 * Request carrying only the card sort id, used to look up one card sort.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class MemberCardSortRequest implements Serializable {

    private static final long serialVersionUID = -2833825376775459178L;
    public String cardSortId;

}
