/*
 * Request object for member card calls. It holds paging through start and max, a search key, card
 * and sort ids, car number, validity time, bound cars and contact details.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.ArrayList;

public class MemberCardRequest implements Serializable {

    private static final long serialVersionUID = 2297910188798739128L;
    public int max;
    public int start;
    public String key;

    public String cardCode; // 卡编号

    public String cardId; // 卡Id

    public String cardSortId; // 卡类型Id

    public String carNumber; // 车牌号

    /**
     * The value is a plain string, so its format is not checked here.
     */
    public String validTime; // 有效日期 格式： yyy-MM-dd HH:mm:ss

    public ArrayList<CarInfo> cars;//绑定车辆
    public String contactName; //联系人姓名
    public String contactPhone;//联系人电话
    public String fix;

    public String checkNeedAuth;// 是否需要认证
    public String rowName;
    public String memberCardBillId;
}
