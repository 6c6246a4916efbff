/*
 * Request carrying a single phone string; it declares no paging fields of its own.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 分页查询已经绑定客户的请求信息类
 * 
 * 
 */
public class CustomerConnectCarRequest implements Serializable {

    private static final long serialVersionUID = 8435443502587733910L;

    public String phone;

}
