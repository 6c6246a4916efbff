/*
 * Serializable request with a single key string that callers set directly.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class CarBrandRequest implements Serializable{
    public String key;
}
