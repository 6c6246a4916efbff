/*
 * Carries one car id; the fixed serialVersionUID keeps serialized copies compatible across edits
 * to the class.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class CarBind implements Serializable {
    private static final long serialVersionUID = 7740270071383905853L;

    public String carId;
}
