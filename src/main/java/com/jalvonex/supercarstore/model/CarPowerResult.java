/*
 * Year-and-power options listed under one brand id and one model id.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

/**
 * 车辆年款结果
 */
public class CarPowerResult implements Serializable {
    private static final long serialVersionUID = -5031958711796620237L;
    public String brandId;
    public String modelId;
    public List<CarYearPower> yearPowers;
}
