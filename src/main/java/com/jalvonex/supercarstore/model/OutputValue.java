/*
 * Output value group: total and count as strings, with first-level category details.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class OutputValue implements Serializable{

    public List<FirstCategoryDetail> firstCategoryDetails;
    public String total;
    public String num;
}
