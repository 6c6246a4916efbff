/*
 * Single-field request carrying the supplierId of the supplier to delete.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class DeleteSupplierRequest implements Serializable {
    private static final long serialVersionUID = 4542070608391820501L;
    public String supplierId;
}
