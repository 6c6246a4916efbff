/*
 * Single-field request holding the clientLevel string that names the level to delete.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 删除客户级别请求
 * 
 * 
 */
public class DeleteClientLevelRequest implements Serializable {

    private static final long serialVersionUID = -7825908054475483697L;

    public String clientLevel;

}
