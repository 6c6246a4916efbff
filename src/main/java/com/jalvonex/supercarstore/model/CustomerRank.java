/*
 * Customer rank reference with rank id and name, held in CustomerDetailResult's rank field.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class CustomerRank implements Serializable {

    private static final long serialVersionUID = 8652117240304487754L;

    /** 等级id **/
    public String rankId;
    /** 等级名称 **/
    public String rankName;

}
