/*
 * Serializable request naming one cloud service item by its id.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class CloudServiceDetailRequest implements Serializable
{
	public String cloudServiceItemId;
}
