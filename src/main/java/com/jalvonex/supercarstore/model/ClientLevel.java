/*
 * Serializable pair of a client level id and its display name.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class ClientLevel implements Serializable
{
	public String clientLevelId;

	public String clientLevelName;
}
