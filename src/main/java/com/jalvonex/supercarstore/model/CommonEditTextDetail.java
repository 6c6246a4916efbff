/*
 * Serializable editable text entry holding an id, a title and its content.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class CommonEditTextDetail implements Serializable
{
	public String id;
	public String title;
	public String content;
}
