/*
 * Holds a help page url as a single string.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class HelpPageResult implements Serializable {
    private static final long serialVersionUID = -3840144793327975199L;
    public String url;
}
