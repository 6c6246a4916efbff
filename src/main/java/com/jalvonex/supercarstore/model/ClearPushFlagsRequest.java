/*
 * Serializable request wrapping an ArrayList of PushFlag entries.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ClearPushFlagsRequest implements Serializable
{
	public ArrayList<PushFlag> pushFlags;
}
