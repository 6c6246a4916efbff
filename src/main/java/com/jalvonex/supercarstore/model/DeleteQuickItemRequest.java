/*
 * Single-field request carrying the quickAddSettingId of the quick item to delete.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class DeleteQuickItemRequest implements Serializable{

    // 不常用项目ID
    public String quickAddSettingId;

}
