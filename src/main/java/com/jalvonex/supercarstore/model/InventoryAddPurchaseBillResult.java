/*
 * Holds a list of material goods as the purchase bill result.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class InventoryAddPurchaseBillResult implements Serializable {
    public List<MaterialGood> materialGoods;
}
