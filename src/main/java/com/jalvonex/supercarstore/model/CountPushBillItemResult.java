/*
 * Single-field result carrying the consumption push count as a string.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 消费推送数量结果
 * 
 * 
 */
public class CountPushBillItemResult implements Serializable {

    public String count;// 消费推送数量

}
