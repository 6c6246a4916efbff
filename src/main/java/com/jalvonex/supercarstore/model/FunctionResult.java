/*
 * Serializable result holding both the function groups and a flat sub-function list.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class FunctionResult implements Serializable {
    public List<FunctionItem> functionItemList;
    public List<SubFunctionItem> subFunctionItemList;
}
