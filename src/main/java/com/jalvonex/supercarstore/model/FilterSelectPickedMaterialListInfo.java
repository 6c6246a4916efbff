/*
 * Serializable filter for picked-material bills by bill code, car number, created and check date
 * ranges, and bill state.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class FilterSelectPickedMaterialListInfo implements Serializable {

    public String billCode;
    // 车牌号
    public String carNumber;
    public String createdStartTime;
    public String createdEndTime;
    // 是否已经被结算，可能的值：0未结算；1已结算；
    public State billState;
    public String checkDateStartTime;
    public String checkDateEndTime;

}
