/*
 * Pairs a car detection category with a detection item, both held as CarCheckItem.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class InitCheckItem implements Serializable {

    public CarCheckItem carDetectionCategory;
    public CarCheckItem carDetectionItem;

}
