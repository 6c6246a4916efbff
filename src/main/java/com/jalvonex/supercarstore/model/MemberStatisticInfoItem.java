/*
 * One statistics row: a State label option with description and count text.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class MemberStatisticInfoItem implements Serializable {
    public State rowNameOption;
    public String description;// 描述
    public String count;// 数量
}
