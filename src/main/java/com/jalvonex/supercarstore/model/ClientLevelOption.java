/*
 * Serializable level option pairing an int value with its description.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class ClientLevelOption implements Serializable
{
	public int value;

	public String desc;
}
