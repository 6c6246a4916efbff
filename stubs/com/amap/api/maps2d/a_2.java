/*
 * Stand-in for the AMap 2D map class under its R8-renamed name (com.amap.api.maps2d.a_2), as the
 * in-tree copy of AMap's internals (app/map/MapDelegate) names its listener types: d_2 map loaded,
 * j_2 map click, b_2 map long click, c_2 info-window click. Only the types are named there.
 */
package com.amap.api.maps2d;

public final class a_2 {

    private a_2() {
    }

    public interface d_2 {
    }

    public interface j_2 {
    }

    public interface b_2 {
    }

    public interface c_2 {
    }
}
