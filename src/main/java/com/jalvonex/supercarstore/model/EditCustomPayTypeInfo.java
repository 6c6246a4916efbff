/*
 * One edit operation, whose operation type applies to the listed custom pay type ids and system
 * pay types.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class EditCustomPayTypeInfo implements Serializable {
    public String operationType;
    public List<String> customPayTypeIds;
    public List<String> systemPayTypes;
}
