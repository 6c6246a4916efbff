/*
 * Request naming one car by its id to fetch the car's detail.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class QueryCarDetailRequest implements Serializable {
    public String carId;
}
