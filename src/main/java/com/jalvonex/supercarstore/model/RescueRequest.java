/*
 * Request body naming one rescue by its rescueId.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class RescueRequest implements Serializable {
	public String rescueId;
}
