/*
 * Bundles a bill id with its check result and two Reminding values in one response.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class CarDetectionAndBaoYangResult implements Serializable {
    public String billId;
    public CarConditionResult carDetection;
    public Reminding baoYangReminding;
    public Reminding huiFangReminding;
}
