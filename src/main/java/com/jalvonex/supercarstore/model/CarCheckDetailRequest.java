/*
 * Names a check by car id and bill id, both plain strings set directly by the caller.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 创建检测单参数
 */
public class CarCheckDetailRequest implements Serializable{
    private static final long serialVersionUID = -6785002287862863907L;
    public String carId;		// 车辆ID
    public String billId;
}
