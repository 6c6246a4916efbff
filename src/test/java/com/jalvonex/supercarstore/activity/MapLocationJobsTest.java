package com.jalvonex.supercarstore.activity;

import static com.jalvonex.supercarstore.activity.DispatchJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.Position;
import com.jalvonex.supercarstore.testing.Finger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.data.ShareInfo;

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
        Finger.tap(MemberCardJobsTest.laidOut(places, 1));
        assertTrue(MemberCardJobsTest.clickText(map.getWindow().getDecorView(), "确定"));

        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        assertEquals(second.name, ((PoiInfo) shadowOf(map).getResultIntent().getParcelableExtra("PoiInfo")).name);
        assertEquals("正佳广场", second.name);
    }
    @Test
    public void anAddressTypedIntoTheSearchListsThePlacesOfTheCityThatHoldIt() throws Exception {
        final Position at = new Position();
        at.latitude = "23.1378";
        at.longitude = "113.3292";
        final Activity map = Robolectric.buildActivity(MapAddressSelectAct.class,
                DispatchJobsTest.navigate(a -> ActivityNavigator.openMapAddressSelect(a, at))).setup().get();
        final ListView places = map.findViewById(R.id.lv_poi);
        until(() -> places.getAdapter() != null && places.getAdapter().getCount() > 1);
        ((com.jalvonex.supercarstore.view.ClearEditTextForSearch) map.findViewById(R.id.ed_search)).getEditText().setText("火车站");
        until(() -> places.getAdapter().getCount() == 1
                && "广州火车站".equals(((PoiInfo) places.getAdapter().getItem(0)).name));
        assertTrue(MemberCardJobsTest.laidOut(places, 0).isShown());
    }
    @Test
    public void currentLocationSendsThePickedNearbyPlaceAndAsksForAPickFirst() throws Exception {
        System.setProperty("baidu.location", "23.1378,113.3292,25");
        try {
            final Activity here = Robolectric.buildActivity(CurLocationAct.class).setup().get();
            final ListView places = here.findViewById(R.id.poiListView);
            until(() -> places.getAdapter() != null && places.getAdapter().getCount() > 0);
            View send = ((CurLocationAct) here).rootLayout;
            Finger.tap(send);
            assertEquals("请从列表中选择要发送的位置", ShadowToast.getTextOfLatestToast());
            Finger.tap(MemberCardJobsTest.laidOut(places, 0).findViewById(R.id.itemLayout));
            Finger.tap(send);

            assertEquals(Activity.RESULT_OK, shadowOf(here).getResultCode());
            assertTrue(shadowOf(here).getResultIntent().getSerializableExtra("LocationInfo") instanceof ShareInfo);
            assertTrue(here.isFinishing());
        } finally {
            System.clearProperty("baidu.location");
        }
    }
}
