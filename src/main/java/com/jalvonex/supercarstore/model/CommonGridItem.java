/*
 * Serializable grid cell with an int icon, a title, a function id and a float number.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class CommonGridItem implements Serializable
{
	public int icon;
	public String title;
	public int functionId;
	public float num;


}
