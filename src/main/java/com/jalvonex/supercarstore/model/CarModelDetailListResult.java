/*
 * Wraps the list of detailed vehicle models in one serializable result.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

/**
 * 车辆详细型号结果集
 */
public class CarModelDetailListResult implements Serializable {
    public List<TotalModelDetail> vehicleList;
}
