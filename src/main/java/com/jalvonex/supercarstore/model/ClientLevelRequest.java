/*
 * Serializable level request holding a level id, a level name and an isEdit flag.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class ClientLevelRequest implements Serializable
{
	private static final long serialVersionUID = 911202350958010901L;

	public String clientLevel;

	public String clientLevelName;

	public boolean isEdit;
}
