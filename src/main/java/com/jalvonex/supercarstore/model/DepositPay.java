package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

/**
 * Deposit payment summary: a total string, SpecificationPayType details and a ServiceItemResult
 * business list.
 */
public class DepositPay implements Serializable {

    private static final long serialVersionUID = -8444125528188196489L;

    public String total;
    public List<SpecificationPayType> details;
    public List<ServiceItemResult> businessList;

}
