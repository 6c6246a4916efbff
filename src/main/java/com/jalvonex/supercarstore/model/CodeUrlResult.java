/*
 * Serializable holder of two URL strings, each described on its field.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class CodeUrlResult implements Serializable
{
	//标题图标
	public String logoUrl;
	//二维码url
	public String codeUrl;
}
