/*
 * Pairs a card id with a bill id for a temporary borrow request.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class TemporaryBorrowRequest implements Serializable {

	public String cardId;
	public String billId;
}
