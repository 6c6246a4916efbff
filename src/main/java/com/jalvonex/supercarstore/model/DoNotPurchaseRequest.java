/*
 * Serializable request carrying the material goods ids to mark as not purchased.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

/**
 * 不进货
 */
public class DoNotPurchaseRequest implements Serializable {
    public List<String> materialGoodsIds;
}
