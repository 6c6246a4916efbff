/*
 * Stand-in for MPAndroidChart's chart description label. The plain pie stand-in draws no
 * description (the app turns it off).
 */
package com.github.mikephil.charting.components;

public class Description {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
