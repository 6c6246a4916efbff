/*
 * Holds the list of bill state options, which starts empty rather than null.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InventoryListInAndOutBillsState implements Serializable {

    public List<State> stateList = new ArrayList<>();
}
