/*
 * Carries only the login url, as a string.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 跳转到在保保司官网
 */

public class InsuranceLoginInfo implements Serializable {
    public  String loginUrl;
}
