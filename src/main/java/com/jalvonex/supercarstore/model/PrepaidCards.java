/*
 * One stored-value card with its code, name, id and balance. The balance is a string, so
 * arithmetic on it needs parsing first.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class PrepaidCards implements Serializable {

    private static final long serialVersionUID = 3941792036180338695L;
    /**
     * 储值卡编号
     */
    public String cardCode;
    /**
     * 储值卡名称
     */
    public String cardName;
    /**
     * 余额
     */
    public String balance;
    /**
     * 储值卡id
     */
    public String cardId;
}
