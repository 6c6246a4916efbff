/*
 * Serializable named group of sub-function items.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class FunctionItem implements Serializable{
	public String groupName;	//功能组名称
	public List<SubFunctionItem> function;
}
