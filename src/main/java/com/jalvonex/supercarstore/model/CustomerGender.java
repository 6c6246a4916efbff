/*
 * Gender as a value code with a readable desc, used by CustomerDetailResult.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

// 客户性别信息
public class CustomerGender implements Serializable {

    private static final long serialVersionUID = -3331100683826913135L;
    public String value;
    public String desc;

}
