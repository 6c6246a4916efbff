/*
 * Contract for list entries that expose a value string and a description string.
 */
package com.jalvonex.supercarstore.model;

/**
 * 带有desc 和value的line
 */
public interface DialogListItem {
    public String getValue();

    public String getDesc();
}
