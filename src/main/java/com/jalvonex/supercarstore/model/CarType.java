/*
 * One model choice, held as a model id and its name string.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class CarType implements Serializable{
    private static final long serialVersionUID = -6499053210696335725L;
    public String modelId;
    public String model;
}
