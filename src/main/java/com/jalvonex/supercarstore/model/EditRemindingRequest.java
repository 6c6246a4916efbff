/*
 * Serializable request to change a reminder's time and reason by its id.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class EditRemindingRequest implements Serializable {
    public String remindingId;
    public String remindTime;
    public String reason;
}
