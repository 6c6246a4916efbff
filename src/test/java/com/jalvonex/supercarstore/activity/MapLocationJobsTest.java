/*
 * Drives the map address picker and the current-location screen in Robolectric, starting each
 * screen from the intent that ActivityNavigator builds through DispatchJobsTest.navigate. Each
 * test waits with until for the nearby-place list to load, taps rows and confirm or send controls
 * as a finger would, and then reads the result code and extras the screen hands back. Two tests
 * set the system property baidu.location before building a screen and clear it in finally, because
 * a system property outlives the test in the same JVM. One test runs against a SignedInStore
 * backend: the picked place flows back into the store's info form, and the saved address and
 * position are then read from the server.
 */
package com.jalvonex.supercarstore.activity;

import static com.jalvonex.supercarstore.activity.DispatchJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import android.view.View;
import android.widget.ListView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.Position;
import com.jalvonex.supercarstore.testing.Finger;
import com.jalvonex.supercarstore.testing.SignedInStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.data.ShareInfo;

/** Area T: an address picked on the map among the places near a given point. */
@RunWith(RobolectricTestRunner.class)
public class MapLocationJobsTest {

    @Test
    public void pickingANearbyPlaceHandsItBack() throws Exception {
        // The search point is given as strings because those are the types of Position's fields;
        // the picker lists places near this point.
        final Position at = new Position();
        at.latitude = "23.1378";
        at.longitude = "113.3292";
        final Activity map = Robolectric.buildActivity(MapAddressSelectAct.class,
                DispatchJobsTest.navigate(a -> ActivityNavigator.openMapAddressSelect(a, at))).setup().get();
        final ListView places = map.findViewById(R.id.lv_poi);
        // The list fills asynchronously. The wait needs more than one row because the test picks
        // the second place, at index 1.
        until(() -> places.getAdapter() != null && places.getAdapter().getCount() > 1);
        // The item is read before the tap so that its name can be compared with the PoiInfo that
        // comes back in the result.
        PoiInfo second = (PoiInfo) places.getAdapter().getItem(1);
        // laidOut scrolls until row 1 is on screen and returns its view; tapping that view selects
        // the place.
        Finger.tap(MemberCardJobsTest.laidOut(places, 1));
        // clickText returns false when no shown, clickable text matches exactly, so this assertion
        // also proves that the confirm button exists.
        assertTrue(MemberCardJobsTest.clickText(map.getWindow().getDecorView(), "确定"));

        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        assertEquals(second.name, ((PoiInfo) shadowOf(map).getResultIntent().getParcelableExtra("PoiInfo")).name);
        // Pins the seeded nearby data: the second place must carry this name, so any change in the
        // search results shows up here.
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
        // The wait ends only when the list has narrowed to a single row and that row carries the
        // expected station name.
        until(() -> places.getAdapter().getCount() == 1
                && "广州火车站".equals(((PoiInfo) places.getAdapter().getItem(0)).name));
        // isShown proves the row is visible on screen, not only present in the adapter.
        assertTrue(MemberCardJobsTest.laidOut(places, 0).isShown());
    }
    @Test
    public void currentLocationSendsThePickedNearbyPlaceAndAsksForAPickFirst() throws Exception {
        // The current-location screen reads its position from this property. The finally block
        // clears it so that later tests in the same JVM do not inherit it.
        System.setProperty("baidu.location", "23.1378,113.3292,25");
        try {
            final Activity here = Robolectric.buildActivity(CurLocationAct.class).setup().get();
            final ListView places = here.findViewById(R.id.poiListView);
            // One row is enough here because the pick below uses row 0.
            until(() -> places.getAdapter() != null && places.getAdapter().getCount() > 0);
            // The screen's rootLayout field is the control this test taps as send.
            View send = ((CurLocationAct) here).rootLayout;
            Finger.tap(send);
            // Sending before any row is picked must not finish the screen. It shows this toast
            // instead, and the result is checked only after a pick.
            assertEquals("请从列表中选择要发送的位置", ShadowToast.getTextOfLatestToast());
            // The tap goes to itemLayout inside the row, which is the view that selects the place,
            // and not to the row view itself.
            Finger.tap(MemberCardJobsTest.laidOut(places, 0).findViewById(R.id.itemLayout));
            Finger.tap(send);

            assertEquals(Activity.RESULT_OK, shadowOf(here).getResultCode());
            assertTrue(shadowOf(here).getResultIntent().getSerializableExtra("LocationInfo") instanceof ShareInfo);
            assertTrue(here.isFinishing());
        } finally {
            System.clearProperty("baidu.location");
        }
    }

    @Test
    public void aPlacePickedOnTheMapIsSavedAsTheStoresAddressAndPosition() throws Exception {
        // Starts the backend that the store-info form loads from and saves to; it is stopped in
        // finally together with the property.
        SignedInStore store = SignedInStore.start();
        System.setProperty("baidu.location", "23.1378,113.3292,25");
        try {
            final Activity info = Robolectric.buildActivity(EditCompanyInfoAct.class,
                    DispatchJobsTest.navigate(ActivityNavigator::openEditCompanyInfo)).setup().get();
            final EditText name = info.findViewById(R.id.et_name);
            // Waits until the form shows the store name loaded from the server and background
            // tasks have settled, so that the location tap acts on a loaded form.
            until(() -> "测试车店".equals(name.getText().toString()) && SignedInStore.tasksSettled());
            Finger.tap(info.findViewById(R.id.ll_location));
            Dialog ask = ShadowDialog.getLatestDialog(); // 位置权限使用说明
            // Confirming the dialog's button is what leads the form to start the map picker.
            assertTrue(MemberCardJobsTest.clickText(ask.getWindow().getDecorView(), "去设置"));
            // peekNextStartedActivity leaves the intent queued for DispatchJobsTest.follow. The
            // intent is also kept in pick, because receiveResult must be given the same intent
            // that started the picker.
            until(() -> shadowOf(info).peekNextStartedActivity() != null);
            Intent pick = shadowOf(info).peekNextStartedActivity();
            final Activity map = DispatchJobsTest.follow(info, MapAddressSelectAct.class);
            final ListView places = map.findViewById(R.id.lv_poi);
            until(() -> places.getAdapter() != null && places.getAdapter().getCount() > 1);
            PoiInfo second = (PoiInfo) places.getAdapter().getItem(1);
            Finger.tap(MemberCardJobsTest.laidOut(places, 1));
            assertTrue(MemberCardJobsTest.clickText(map.getWindow().getDecorView(), "确定"));
            // Robolectric does not carry a result between activities it built separately, so the
            // picker's result code and data are delivered to the form by hand.
            shadowOf(info).receiveResult(pick, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
            // The region row shows province, city and district from the picked place, joined by
            // single spaces.
            assertEquals("广东省 广州市 天河区", ((TextView) info.findViewById(R.id.tv_address)).getText().toString());
            // The detailed address field takes the picked place's address unchanged.
            assertEquals(second.address, ((EditText) info.findViewById(R.id.et_address)).getText().toString());
            ((EditText) info.findViewById(R.id.et_short_name)).setText("测试店");
            ((EditText) info.findViewById(R.id.et_telephone)).setText("02100000000");
            // Save is found by its text inside a tv_click_text view. The screen finishes only
            // after the save has gone through, which the next wait relies on.
            Finger.tap(DispatchJobsTest.withText(info.getWindow().getDecorView(), R.id.tv_click_text, "保存"));
            until(info::isFinishing);
            // Reads the company back from the backend, so the check covers what was stored and not
            // only what the form displayed.
            com.alibaba.fastjson.JSONObject held = DispatchJobsTest.post("/company/queryDetail", new com.alibaba.fastjson.JSONObject());
            assertEquals(second.address, held.getString("address"));
            // The server keeps the coordinates as text equal to String.valueOf of the place's
            // double values. For example, 23.1378 must come back as "23.1378".
            assertEquals(String.valueOf(second.location.latitude), held.getJSONObject("position").getString("latitude"));
            assertEquals(String.valueOf(second.location.longitude), held.getJSONObject("position").getString("longitude"));
        } finally {
            System.clearProperty("baidu.location");
            store.stop();
        }
    }

    @Test
    public void aMapOpenedAtTheStoresPlaceNamesTheCityItsSearchRunsIn() throws Exception {
        final Position at = new Position();
        at.latitude = "23.1378";
        at.longitude = "113.3292";
        final Activity map = Robolectric.buildActivity(MapAddressSelectAct.class,
                DispatchJobsTest.navigate(a -> ActivityNavigator.openMapAddressSelect(a, at))).setup().get();
        final ListView places = map.findViewById(R.id.lv_poi);
        until(() -> places.getAdapter() != null && places.getAdapter().getCount() > 1);
        TextView city = map.findViewById(R.id.tv_city);
        // The city row must be visible once the places have loaded.
        assertTrue(city.isShown());
        assertEquals("广州市", city.getText().toString()); // the city row beside 城市, not left blank
        ((com.jalvonex.supercarstore.view.ClearEditTextForSearch) map.findViewById(R.id.ed_search)).getEditText().setText("火车站");
        // The typed search is expected to narrow the list to a single place.
        until(() -> places.getAdapter().getCount() == 1);
        // The found place's city must equal the city row's text, which shows that the search ran
        // within the city on display.
        assertEquals(city.getText().toString(), ((PoiInfo) places.getAdapter().getItem(0)).city);
    }
}
