/*
 * One car row for plate binding, holding plate, car id, type and client name, plus a bound flag
 * and a selection flag.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 绑定车牌车辆
 * 
 * 
 */
public class ConnectCarRow implements Serializable {
    private static final long serialVersionUID = 8425677433939264841L;

    public String carNumber;
    public String carId;
    public String type;
    public String clientName;
    public boolean hasBound;// 是否绑定
    public boolean isCheck;// 是否选中

}
