/*
 * Serializable edit of a bill source type: its id, name, and sharing and active flags.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class EditSourceTypeRequest implements Serializable {
    public String billSourceTypeId;
    public String name;
    public boolean isShare; // 是否配置到连锁门店共享
    public boolean isActive;
}
