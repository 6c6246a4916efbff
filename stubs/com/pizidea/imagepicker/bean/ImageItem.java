/*
 * Stand-in for the pizidea image picker's ImageItem: one picked picture, by its file path.
 */
package com.pizidea.imagepicker.bean;

public class ImageItem {

    public String path;

    public ImageItem(String path) {
        this.path = path;
    }
}
