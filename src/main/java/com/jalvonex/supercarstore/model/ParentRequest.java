/*
 * Request carrying a single parent id string, which is null unless the caller sets it.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class ParentRequest implements Serializable {
    /**
     * 父id
     * **/
    public String id;
}
