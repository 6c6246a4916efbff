package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 绑定会员卡参数
 */
public class CarBindRequest implements Serializable{
    /**会员卡id*/
    public String levelId;
    /**车辆id*/
    public String carId;
}
