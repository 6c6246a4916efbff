/*
 * Asks which payment methods apply for a car, a client and a bill. needLaKaLa defaults to false,
 * which per its field comment leaves the Lakala method out.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class PayTypeStateRequest implements Serializable {
    private static final long serialVersionUID = -1481899020872682907L;

    /**
     * 车辆编号
     */
    public String carId;
    /**
     * 用户ID
     */
    public String clientId;
    /**
     * 单据编号
     */
    public String billId;
    /**
     * 是否需要拉卡拉支付状态(true:每个支付方式会有ispostive属性，false:拉卡拉支付方式不显示)
     */
    public boolean needLaKaLa;
}
