package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

/**
 * A page of check rows plus a total kept as a string, which callers parse before comparing counts.
 */
public class CarCheckResult implements Serializable {
    private static final long serialVersionUID = -659649718870621994L;
    public List<CarCheckRecordResult> rows;
    public String total;
}
