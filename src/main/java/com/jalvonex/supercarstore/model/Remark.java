/*
 * A saved customer remark: its id, its text content and a sort sequence number.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class Remark implements Serializable {
    public String customerRemarkId;
    public String content;
    public int sequence;
}
