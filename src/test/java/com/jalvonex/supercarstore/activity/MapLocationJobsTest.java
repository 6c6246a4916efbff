package com.jalvonex.supercarstore.activity;

import static com.jalvonex.supercarstore.activity.DispatchJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.Position;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Area T: an address picked on the map among the places near a given point. */
@RunWith(RobolectricTestRunner.class)
public class MapLocationJobsTest {

    @Test
    public void pickingANearbyPlaceHandsItBack() throws Exception {
        final Position at = new Position();
        at.latitude = "23.1378";
        at.longitude = "113.3292";
        final Activity map = Robolectric.buildActivity(MapAddressSelectAct.class,
                DispatchJobsTest.navigate(a -> ActivityNavigator.openMapAddressSelect(a, at))).setup().get();
        final ListView places = map.findViewById(R.id.lv_poi);
        until(() -> places.getAdapter() != null && places.getAdapter().getCount() > 1);
        PoiInfo second = (PoiInfo) places.getAdapter().getItem(1);
        shadowOf(places).performItemClick(1);
        assertTrue(MemberCardJobsTest.clickText(map.getWindow().getDecorView(), "确定"));

        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        assertEquals(second.name, ((PoiInfo) shadowOf(map).getResultIntent().getParcelableExtra("PoiInfo")).name);
        assertEquals("正佳广场", second.name);
    }
}
