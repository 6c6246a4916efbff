/*
 * Serializable request holding a list of function names as plain strings.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class UpdateFunctionSettingRequest implements Serializable{
    //下面的功能是选中的
    public List<String> functions;
}
