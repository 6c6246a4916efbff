/*
 * Declares something that paints itself onto a canvas and reports its map coordinate.
 */
package app.map;

import android.graphics.Canvas;

import com.amap.api.maps2d.model.LatLng;

public interface DrawableDelegate {
    void draw(Canvas canvas);

    LatLng getPosition();
}
