/*
 * Lists the CarType models that belong to one brand id.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class CarTypeResult implements Serializable {
    private static final long serialVersionUID = 3464186480234221980L;
    public String brandId;
    public List<CarType> models;
}
