/*
 * One member row in statistics lists: card code, name and id, holder, note, remaining card info
 * and cars.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class MemberStatisticInfoDetail implements Serializable {
    public List<CarItem> cars; // 车辆
    public String cardCode; // 卡编号
    public String cardName; // 会员卡名称
    public Client cardHolder; // 持卡人
    public String note; // 备注
    public String cardId;
    public String restCardInfo;
}
