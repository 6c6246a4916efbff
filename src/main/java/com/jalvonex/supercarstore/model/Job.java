/*
 * Serializable job entry with a name, an id and a selection flag.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class Job implements Serializable{
    public String name;
    public String jobId;
    public boolean isSelected;
}
