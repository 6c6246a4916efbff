/*
 * Pairs a package name with a highlight flag, which defaults to false.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class PackageNameData implements Serializable {

    public String packageName;
    public boolean needHighlight;
}
