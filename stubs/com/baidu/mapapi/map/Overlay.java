// Stand-in for the Baidu map SDK's Overlay: something kept and drawn on the map.
package com.baidu.mapapi.map;

public abstract class Overlay {
    final int zIndex;

    Overlay(int zIndex) {
        this.zIndex = zIndex;
    }
}
