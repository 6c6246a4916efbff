/*
 * Shared reply fields from the server: a code, a success flag and a message.
 */
package com.jalvonex.supercarstore.model.base;

import java.io.Serializable;

public class BaseResponseResult implements Serializable {
    public String code;
    public boolean success;
    public String msg;
}
