/*
 * Single-field request carrying the detectionCategoryId of the check item category to delete.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 删除车检项目请求
 * 
 * 
 */
public class DeleteCheckItemRequest implements Serializable {

    private static final long serialVersionUID = -691571788995727775L;

    public String detectionCategoryId;

}
