/*
 * Opens MapAddressFragment inside a Robolectric FragmentActivity whose intent carries a latitude
 * and longitude as string extras, then inspects the BaiduMap it leaves on its map view. A point
 * near a known place must centre the map at zoom 20 with one marker and an info window. A point
 * far from every place must leave the map empty and show a toast.
 */
package com.baidu.mapapi.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.LinearLayout;

import com.jalvonex.supercarstore.fragment.MapAddressFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Showing a stored position (MapAddressFragment): the point is reverse geocoded over the place
 * table, the map centres on it and keeps one marker and the address window; far from every place
 * nothing is drawn and the user is told.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MapAddressFragmentPlaceTest {

    @Test
    public void aPointNearAPlaceGetsCentredWithOneMarkerAndItsAddress() {
        BaiduMap map = show("23.1126", "113.3310");
        assertEquals(23.1126, map.getMapStatus().target.latitude, 1e-4);
        assertEquals(113.3310, map.getMapStatus().target.longitude, 1e-4);
        // The zoom is compared with no tolerance, so it must be exactly 20.
        assertEquals(20f, map.getMapStatus().zoom, 0f);
        assertEquals(1, map.overlays.size());
        assertEquals(23.1126, ((Marker) map.overlays.get(0)).getPosition().latitude, 1e-4);
        assertNotNull(map.infoWindow);
    }

    @Test
    public void aPointFarFromEveryPlaceIsNotFound() {
        // The point (0.5, 0.5) is used as one that lies far from every place.
        BaiduMap map = show("0.5", "0.5");
        assertEquals(0, map.overlays.size());
        assertNull(map.infoWindow);
        assertEquals("抱歉，未能找到结果", ShadowToast.getTextOfLatestToast());
    }

    private static BaiduMap show(String latitude, String longitude) {
        Intent intent = new Intent().putExtra("latitude", latitude).putExtra("longitude", longitude);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class, intent).setup().get();
        LinearLayout container = new LinearLayout(host);
        // The id matches the one passed to add, so the fragment's view goes into this container.
        container.setId(1);
        host.setContentView(container);
        MapAddressFragment fragment = new MapAddressFragment();
        // commitNow attaches the fragment at once, so its view exists before the looper is idled.
        host.getSupportFragmentManager().beginTransaction().add(1, fragment).commitNow();
        // Running the tasks queued on the main looper lets work posted during creation finish
        // before the map is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((MapView) fragment.getView().findViewById(com.jalvonex.supercarstore.R.id.map_view)).getMap();
    }
}
