/*
 * Asks for one car's checks a page at a time, with start and max setting the paging window.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 车检列表请求
 */
public class CarCheckListRequest implements Serializable{
    private static final long serialVersionUID = 2813417678095953613L;
    public String carId;
    public int start;
    public int max;
}
