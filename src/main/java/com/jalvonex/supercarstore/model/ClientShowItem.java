/*
 * Serializable display item with an int level image, a level name and id, and a selection flag.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class ClientShowItem implements Serializable
{
	public int clientLevelImg;

	public String clientLevelName;

	public String clientLevelId;
	public boolean isSelect;
}
