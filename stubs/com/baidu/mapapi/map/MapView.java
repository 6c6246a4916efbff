// Stand-in for the Baidu map SDK's MapView: holds a BaiduMap and draws what it keeps on a plain
// background (markers by zIndex, the info window and the location layer at their projected points); a
// finger on it drags the map.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Paints markers, the info window and a location dot on a flat colour with no map tiles. The zoom
 * and scale controls are only drawn text that no touch acts on, unlike the real SDK's buttons and
 * scale bar.
 */
public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean zoomControls = true;
    private boolean scaleControl = true;
    private boolean resumed = true;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(0xEE, 0xEB, 0xE3));
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showZoomControls(boolean show) {
        zoomControls = show;
        invalidate();
    }

    public void showScaleControl(boolean show) {
        scaleControl = show;
        invalidate();
    }

    /**
     * Only a flag that gates touch here; the real onResume and onPause also resume and pause the
     * map's rendering.
     */
    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    public void onDestroy() {
        resumed = false;
        map.clear();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!resumed) {
            return false;
        }
        map.touch(event);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Projection projection = map.getProjection();
        List<Overlay> overlays = new ArrayList<>(map.overlays);
        Collections.sort(overlays, new Comparator<Overlay>() {
            @Override
            public int compare(Overlay a, Overlay b) {
                return a.zIndex - b.zIndex;
            }
        });
        for (Overlay overlay : overlays) {
            if (overlay instanceof Marker) {
                Marker marker = (Marker) overlay;
                drawAbove(canvas, projection, marker.icon, marker.getPosition(), 0);
            }
        }
        if (map.myLocationEnabled && map.myLocationData != null) {
            Point p = projection.toScreenLocation(new LatLng(map.myLocationData.latitude, map.myLocationData.longitude));
            paint.setColor(Color.rgb(0x1E, 0x6F, 0xD9));
            canvas.drawCircle(p.x, p.y, 12, paint);
        }
        if (map.infoWindow != null) {
            drawAbove(canvas, projection, map.infoWindow.bitmap, map.infoWindow.position, map.infoWindow.yOffset);
        }
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(24);
        if (scaleControl) {
            canvas.drawText("zoom " + map.getMapStatus().zoom, 16, getHeight() - 16, paint);
        }
        if (zoomControls) {
            canvas.drawText("+  -", getWidth() - 80, getHeight() - 16, paint);
        }
    }

    /** The image centred on the point's x, its bottom at the point's y moved by yOffset. */
    private void drawAbove(Canvas canvas, Projection projection, BitmapDescriptor descriptor, LatLng position, int yOffset) {
        Bitmap bitmap = descriptor == null || position == null ? null : descriptor.getBitmap(getContext());
        if (bitmap != null) {
            Point p = projection.toScreenLocation(position);
            canvas.drawBitmap(bitmap, p.x - bitmap.getWidth() / 2f, p.y + yOffset - bitmap.getHeight(), paint);
        }
    }
}
