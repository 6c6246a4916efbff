/*
 * Serializable contact record holding a name and a telephone number string.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class Leader implements Serializable {
    public String name;
    public String telPhone;
}
