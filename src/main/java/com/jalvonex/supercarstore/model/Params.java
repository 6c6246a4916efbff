/*
 * Bundles an int type, an inventory-manager origin flag and a State, which are 0, false and null
 * when unset.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class Params implements Serializable{
    public int type;
    public boolean isFromInventoryManager;
    public State state;
}
