/*
 * Serializable request carrying a car number plus start and max paging values.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class EmptyRequest  implements Serializable {
    public String carNumber;
    public int start;
    public int max;
}
