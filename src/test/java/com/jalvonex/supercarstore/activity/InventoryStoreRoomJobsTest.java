/*
 * Drives the store room and storage location screens with Robolectric against a signed-in test
 * store, checking that rooms and locations can be added, renamed, deleted or switched off, and
 * that each change shows in the right list. Each test starts from the room settings screen built
 * in the @Before method. Every later screen is built by hand from the intent its caller started. A
 * form's result is handed back to its caller with receiveResult before the caller's list is
 * checked. The addRoom, locations and pick helpers chain these steps, and the store is stopped
 * after each test.
 */
package com.jalvonex.supercarstore.activity;

import static com.jalvonex.supercarstore.activity.DispatchJobsTest.follow;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.until;
import static com.jalvonex.supercarstore.activity.GoodsCatalogueJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.bottom2top.EditInventoryLocationAct;
import com.jalvonex.supercarstore.activity.bottom2top.EditInventoryRoomAct;
import com.jalvonex.supercarstore.activity.rightslide.SelectInventoryInLocationAct;
import com.jalvonex.supercarstore.testing.Finger;
import com.jalvonex.supercarstore.testing.SignedInStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Area I: store rooms (仓库) are added from the store room settings. */
@RunWith(RobolectricTestRunner.class)
public class InventoryStoreRoomJobsTest {
    /**
     * Signed-in store started fresh before each test and stopped in stop(); tests call it to add
     * rooms and goods directly.
     */
    private SignedInStore store;
    /**
     * Room settings screen; tests that add a room through the store rebuild it, because the first
     * instance was built before that room existed.
     */
    private InventoryRoomSettingAct rooms;
    /**
     * Set only by addRoom, so a test can pass the edit form's result back to the room list with
     * the matching request intent.
     */
    private Intent editIntent;

    @Before
    public void signIn() throws Exception {
        store = SignedInStore.start();
        // A bare Activity is the caller, so the intent the navigator starts can be read from its
        // shadow and used to build the real room settings screen.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openInventoryRoomSetting(caller);
        rooms = Robolectric.buildActivity(InventoryRoomSettingAct.class, shadowOf(caller).getNextStartedActivity()).setup().get();
    }

    @After
    public void stop() {
        store.stop();
    }

    /**
     * Taps the add button, builds the edit form from the intent it started, types the name and
     * saves; returns without waiting, so callers either wait for the form to finish or check a
     * toast.
     */
    private EditInventoryRoomAct addRoom(String name) {
        Finger.tap(rooms.findViewById(R.id.useCouponButton));
        editIntent = shadowOf(rooms).getNextStartedActivity();
        EditInventoryRoomAct form = Robolectric.buildActivity(EditInventoryRoomAct.class, editIntent).setup().get();
        ((EditText) form.findViewById(R.id.et_name)).setText(name);
        Finger.tap(form.findViewById(R.id.tv_save));
        return form;
    }

    @Test
    public void theStoreRoomLocationSidePanelOpensWithItsButtons() throws Exception {
        // Built with no intent, so this only checks that the side panel lays out its confirm and
        // cancel buttons.
        Activity panel = Robolectric.buildActivity(SelectInventoryStoreRoomLocationAct.class).setup().get();
        assertTrue(panel.findViewById(R.id.confirm).isShown());
        assertTrue(panel.findViewById(R.id.cancel).isShown());
    }

    @Test
    public void aNewStoreRoomShowsInTheStoreRoomList() throws Exception {
        EditInventoryRoomAct form = addRoom("二号仓库");
        // waitFor polls until the form finishes, and the result is only read after that.
        waitFor(form::isFinishing);
        assertTrue(form.isFinishing());
        // Passes the form's result code and data to the room list; this is how the list learns of
        // the save in this test.
        shadowOf(rooms).receiveResult(editIntent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        ListView list = rooms.findViewById(R.id.lv_content);
        TextView shown = MemberCardJobsTest.laidOut(list, 0).findViewById(R.id.tv_title);
        // Exactly one row: the room just added, with its typed name on row 0.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("二号仓库", shown.getText().toString());
    }

    @Test
    public void theRowStoreRoomPickerOfAStockInListsTheRoomsAndThePickedOneShowsOnTheRow() throws Exception {
        // The main room must exist before the stock-in form opens, so the picker has a room to
        // list.
        store.addMainRoom();
        // Posts a purchase with one oil filter line (2 at 12.5), so the stock-in form has exactly
        // one goods row, at index 0.
        DispatchJobsTest.post("/purchase/add", com.alibaba.fastjson.JSONObject.parseObject("{\"purchaseBillGoods\":[{\"goodsId\":\""
                + store.addOilFilter(null).goodsId + "\",\"num\":2,\"price\":\"12.5\"}]}"));
        AddInventoryInAct form = InventoryPurchaseJobsTest.stockInForm();
        ListView lines = form.findViewById(R.id.lv_goodslist);
        // Tapping the row's location area starts the picker; follow builds the activity it
        // started.
        Finger.tap(MemberCardJobsTest.laidOut(lines, 0).findViewById(R.id.ll_location));
        SelectInventoryInLocationAct where = follow(form, SelectInventoryInLocationAct.class);
        ListView rooms = where.findViewById(R.id.elv_list);
        // The picker's adapter arrives later, so wait for it before searching for the room name.
        until(() -> rooms.getAdapter() != null);
        assertTrue(MemberCardJobsTest.clickText(rooms, "主仓库"));

        // The picked room's name must land on the same row 0 of the stock-in form; this is polled
        // because it appears only after the picker returns.
        until(() -> "主仓库".contentEquals(((TextView) MemberCardJobsTest.laidOut(lines, 0).findViewById(R.id.tv_location)).getText()));
    }

    @Test
    public void aStoreRoomNamedOnlyWithSpacesIsRefused() throws Exception {
        // Three spaces only: the form must show this toast instead of saving.
        addRoom("   ");
        assertEquals("仓库名不能都为空格", ShadowToast.getTextOfLatestToast());
    }

    /** The main room's location list, opened from the room's row, once its location 货架A shows. */
    private InventoryLocationsListAct locations() throws Exception {
        // Creates the main room and, in one request, an active location under its new id.
        DispatchJobsTest.post("/storeRoom/addLocation", com.alibaba.fastjson.JSONObject.parseObject("{\"storeRoomId\":\""
                + store.addMainRoom().storeRoomId + "\",\"locationName\":\"货架A\",\"isActive\":true}"));
        // Rebuilt with the original intent so the room list loads after the room exists.
        rooms = Robolectric.buildActivity(InventoryRoomSettingAct.class, rooms.getIntent()).setup().get();
        Finger.tap(MemberCardJobsTest.laidOut(rooms.findViewById(R.id.lv_content), 0));
        InventoryLocationsListAct list = follow(rooms, InventoryLocationsListAct.class);
        // Waits until row 0 shows the location, so callers start from one known row.
        until(() -> MemberPackageJobsTest.shows(MemberCardJobsTest.laidOut(list.findViewById(R.id.location_list), 0), "货架A"));
        return list;
    }

    /**
     * Long-presses row 0, picks the given action label in the dialog's list, then confirms the
     * dialog.
     */
    private void pick(InventoryLocationsListAct list, String action) throws Exception {
        Finger.longPress(MemberCardJobsTest.laidOut(list.findViewById(R.id.location_list), 0));
        assertTrue(MemberCardJobsTest.clickText(ShadowDialog.getLatestDialog().findViewById(R.id.lv_content), action));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm));
    }

    @Test
    public void aStorageLocationLongPressedIsRenamed() throws Exception {
        InventoryLocationsListAct list = locations();
        pick(list, "编辑");
        Intent intent = shadowOf(list).getNextStartedActivity();
        EditInventoryLocationAct form = Robolectric.buildActivity(EditInventoryLocationAct.class, intent).setup().get();
        ((EditText) form.findViewById(R.id.et_location_name)).setText("货架B");
        Finger.tap(form.findViewById(R.id.tv_save));
        // until polls, since the save completes later.
        until(form::isFinishing);
        shadowOf(list).receiveResult(intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());

        ListView rows = list.findViewById(R.id.location_list);
        until(() -> MemberPackageJobsTest.shows(MemberCardJobsTest.laidOut(rows, 0), "货架B"));
        // One row after renaming: the rename replaced the location rather than adding one.
        assertEquals(1, rows.getCount());
    }

    @Test
    public void aStorageLocationLongPressedIsDeleted() throws Exception {
        InventoryLocationsListAct list = locations();
        pick(list, "删除");
        // Delete asks a second question, answered yes on the newest dialog.
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes));

        ListView rows = list.findViewById(R.id.location_list);
        until(() -> rows.getCount() == 0);
        // Once the adapter count reaches 0, no row views remain either.
        assertEquals(0, rows.getChildCount());
    }

    @Test
    public void aStorageLocationAddedFromItsRoomsLocationsShowsInTheirList() throws Exception {
        InventoryLocationsListAct list = locations();
        // The title button starts the add-location form for this room; the form heading must name
        // the room.
        Finger.tap(list.findViewById(R.id.left_title_btn));
        Intent intent = shadowOf(list).getNextStartedActivity();
        EditInventoryLocationAct form = Robolectric.buildActivity(EditInventoryLocationAct.class, intent).setup().get();
        assertEquals("主仓库", ((TextView) form.findViewById(R.id.tv_store_room_name)).getText().toString());
        ((EditText) form.findViewById(R.id.et_location_name)).setText("货架C");
        Finger.tap(form.findViewById(R.id.tv_save));
        until(form::isFinishing);
        shadowOf(list).receiveResult(intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());

        ListView rows = list.findViewById(R.id.location_list);
        until(() -> rows.getCount() == 2);
        // The test does not fix the order of the two rows, so either may hold the new location.
        assertTrue(MemberPackageJobsTest.shows(MemberCardJobsTest.laidOut(rows, 0), "货架C") || MemberPackageJobsTest.shows(MemberCardJobsTest.laidOut(rows, 1), "货架C"));
    }

    @Test
    public void aStoreRoomLongPressedIsRenamed() throws Exception {
        store.addMainRoom();
        rooms = Robolectric.buildActivity(InventoryRoomSettingAct.class, rooms.getIntent()).setup().get();
        ListView list = rooms.findViewById(R.id.lv_content);
        Finger.longPress(MemberCardJobsTest.laidOut(list, 0));
        assertTrue(MemberCardJobsTest.clickText(ShadowDialog.getLatestDialog().findViewById(R.id.lv_content), "编辑"));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm));
        Intent intent = shadowOf(rooms).getNextStartedActivity();
        EditInventoryRoomAct form = Robolectric.buildActivity(EditInventoryRoomAct.class, intent).setup().get();
        EditText name = form.findViewById(R.id.et_name);
        // The form opens prefilled with the room's current name.
        assertEquals("主仓库", name.getText().toString());
        name.setText("总仓");
        Finger.tap(form.findViewById(R.id.tv_save));
        until(form::isFinishing);
        shadowOf(rooms).receiveResult(intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());

        until(() -> "总仓".contentEquals(((TextView) MemberCardJobsTest.laidOut(list, 0).findViewById(R.id.tv_title)).getText()));
        // Still one room: the rename changed the row instead of adding one.
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void aStoreRoomSwitchedOffLeavesTheRoomsInUseForTheRoomsNotInUse() throws Exception {
        store.addMainRoom();
        rooms = Robolectric.buildActivity(InventoryRoomSettingAct.class, rooms.getIntent()).setup().get();
        ListView list = rooms.findViewById(R.id.lv_content);
        Finger.longPress(MemberCardJobsTest.laidOut(list, 0));
        assertTrue(MemberCardJobsTest.clickText(ShadowDialog.getLatestDialog().findViewById(R.id.lv_content), "编辑"));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm));
        Intent intent = shadowOf(rooms).getNextStartedActivity();
        EditInventoryRoomAct form = Robolectric.buildActivity(EditInventoryRoomAct.class, intent).setup().get();
        // Toggles the room's active flag before saving.
        Finger.tap(form.findViewById(R.id.ecb_active));
        Finger.tap(form.findViewById(R.id.tv_save));
        until(form::isFinishing);
        shadowOf(rooms).receiveResult(intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());

        // The in-use list empties and shows its empty view.
        until(() -> rooms.findViewById(R.id.ll_empty).getVisibility() == android.view.View.VISIBLE);
        until(() -> list.getChildCount() == 0);
        // settingButton is a static field on the room settings activity, tapped directly.
        Finger.tap(InventoryRoomSettingAct.settingButton);
        // The button opens a popup; clicking the not-in-use entry starts the screen that must now
        // list the main room.
        assertTrue(MemberCardJobsTest.clickText(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "未启用库位"));
        UnActiveInventoryRoomSettingAct off = follow(rooms, UnActiveInventoryRoomSettingAct.class);
        until(() -> "主仓库".contentEquals(((TextView) MemberCardJobsTest.laidOut(off.findViewById(R.id.lv_content), 0).findViewById(R.id.tv_title)).getText()));
    }
}
