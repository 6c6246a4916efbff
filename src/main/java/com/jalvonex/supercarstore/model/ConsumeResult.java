/*
 * One page of ConsumeItem rows with the total count as a string.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.ArrayList;

/** 消费记录结果信息类 **/
public class ConsumeResult implements Serializable {

    public String total;
    public ArrayList<ConsumeItem> rows;// 条目列表

}
