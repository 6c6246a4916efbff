/*
 * Request body naming a single reminder by its remindingId string.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class RemindingDetailRequest implements Serializable {
	public String remindingId;
}
