/*
 * Moves a member card to another client by their ids, with a remark.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class ChangeMemberCardHolderRequest implements Serializable {
    /*会员卡ID*/
    public String memberCardId;
    /*更改后会员卡所属人*/
    public String afterClientId;
    /*备注*/
    public String remark;
}
