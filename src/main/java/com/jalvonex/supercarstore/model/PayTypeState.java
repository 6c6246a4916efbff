/*
 * Selection state of one payment method at checkout: whether it is selected and usable, its option
 * as a MemberBalance, and the cards that can pay with it.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class PayTypeState implements Serializable {
    private static final long serialVersionUID = 1488238677898086683L;

    public boolean isSelect;
    public MemberBalance payTypeOption;
    /**
     * 是否可以使用
     */
    public boolean isCanCheck;
    /**
     * 会员或商家卡列表
     */
    public List<MemberCard> memberCards;
}
