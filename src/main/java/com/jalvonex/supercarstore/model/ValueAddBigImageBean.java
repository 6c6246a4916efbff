/*
 * Serializable image entry with two urls, a local path and two boolean flags.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class ValueAddBigImageBean implements Serializable {

    public boolean isBigImageSelect;
    public boolean isLocalImage;
    public String bigImageUrl;
    public String url;
    public String path;
}
