/*
 * Serializable pair of a service id and its display name, both plain strings.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class ServiceItem implements Serializable {
    private static final long serialVersionUID = 6981466648133439626L;
    public String serviceId;
    public String name;
}
