/*
 * Wraps a single phone number string so it can be serialized on its own.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class Phone implements Serializable{
    private static final long serialVersionUID = -9054683352141336589L;

    public String phone;

}
