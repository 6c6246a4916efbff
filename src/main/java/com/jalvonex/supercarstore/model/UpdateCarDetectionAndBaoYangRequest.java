/*
 * Serializable request carrying a bill id, a car condition result and two Reminding entries.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class UpdateCarDetectionAndBaoYangRequest implements Serializable{
    public String billId;
    public CarConditionResult carDetection;
    public Reminding baoYangReminding;
    public Reminding huiFangReminding;
}
