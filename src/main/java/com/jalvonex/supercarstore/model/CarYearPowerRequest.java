/*
 * Names a brand id and a model id for a year-and-power query.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class CarYearPowerRequest implements Serializable{
    private static final long serialVersionUID = -573744735391562525L;
    public String brandId;
    public String modelId;
}
