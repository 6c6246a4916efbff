/*
 * Serializable filter for non-cash charge records by pay type, custom pay type and time range,
 * paged by start and max.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

//非现金挂账记录
public class ListByOtherPayTypesRequest implements Serializable{
    public String payType;
    public String customPayTypeId;
    public String startTime;
    public String endTime;
    public int start;
    public int max;
}
