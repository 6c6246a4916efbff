/*
 * Serializable pair of a cloud tag id and a cloud goods id.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class CloudData implements Serializable 
{
	public String cloudTagId;
	public String cloudGoodsId;
}
