/*
 * Serializable batch of custom pay type edit operations.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class EditCustomPayTypeRequest implements Serializable {
    public List<EditCustomPayTypeInfo> editList;
}
