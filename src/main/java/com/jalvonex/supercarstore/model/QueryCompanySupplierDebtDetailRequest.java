/*
 * Request naming one company-supplier debt record by id to fetch its detail.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class QueryCompanySupplierDebtDetailRequest implements Serializable {
    public String companySupplierDebtId;
}
