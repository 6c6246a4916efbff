/*
 * Serializable holder with one public text field, desc.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class UnLockInfo implements Serializable {

    //描述
    public String desc;
}
