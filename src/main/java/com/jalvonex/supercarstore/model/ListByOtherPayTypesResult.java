/*
 * Serializable page of non-cash charge detail rows with a string total count.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

//非现金挂账记录
public class ListByOtherPayTypesResult implements Serializable{
    public String total;
    public List<ListByOtherPayTypesDetail> rows;
}
