/*
 * Wallet charge request carrying a pay type and a price, both as strings.
 */
package com.jalvonex.supercarstore.model;

public class CompanyWalletChargeRequest {
    public String payType;
    public String price;

}
