/*
 * Generic request carrying a single id string for a model lookup.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class QueryModelRequest implements Serializable {
    public String id;
}
