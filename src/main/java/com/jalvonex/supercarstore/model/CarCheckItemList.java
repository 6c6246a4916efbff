/*
 * Wraps a list of check items so they serialize as one object.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class CarCheckItemList implements Serializable {
    public List<CheckItem> checkItems;
}
