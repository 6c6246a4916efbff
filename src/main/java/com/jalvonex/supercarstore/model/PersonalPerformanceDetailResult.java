/*
 * Performance total as a string with its PerformanceCarItem rows. Unlike the other result pages,
 * it has no row count.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class PersonalPerformanceDetailResult implements Serializable {
    public String payments;
    public List<PerformanceCarItem> rows;

}
