// Stand-in for the Baidu map SDK's Projection: screen points to and from points of the map, in a
// Web Mercator world 256 * 2^zoom pixels wide, the map's centre drawn at the view's centre.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
    private final MapStatus status;

    Projection(MapStatus status) {
        this.status = status;
    }

    public LatLng fromScreenLocation(Point point) {
        double world = world();
        double x = worldX(status.target) + point.x - status.targetScreen.x;
        double y = worldY(status.target) + point.y - status.targetScreen.y;
        double longitude = x / world * 360 - 180;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world))));
        return new LatLng(latitude, longitude);
    }

    public Point toScreenLocation(LatLng point) {
        return new Point((int) Math.round(worldX(point) - worldX(status.target) + status.targetScreen.x),
                (int) Math.round(worldY(point) - worldY(status.target) + status.targetScreen.y));
    }

    private double world() {
        return 256 * Math.pow(2, status.zoom);
    }

    private double worldX(LatLng p) {
        return (p.longitude + 180) / 360 * world();
    }

    private double worldY(LatLng p) {
        double sin = Math.sin(Math.toRadians(p.latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world();
    }
}
