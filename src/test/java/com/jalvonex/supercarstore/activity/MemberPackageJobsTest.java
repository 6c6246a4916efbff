/*
 * Robolectric tests that drive the package screens (package list, package editor, item picker,
 * package detail, new member card) against a store that signIn starts before every test and stop
 * ends after it. Most tests first create a service or package through GoodsCatalogueJobsTest.call.
 * They then open a screen through ActivityNavigator and build the activity that the previous
 * screen started. They tap views with Finger and wait on SignedInStore.tasksSettled or on a screen
 * state, since loads and saves finish asynchronously. Assertions compare shown text, often through
 * shows, which searches a whole view tree.
 */
package com.jalvonex.supercarstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.bottom2top.EditMemberPackageAct;
import com.jalvonex.supercarstore.model.Client;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.Package;
import com.jalvonex.supercarstore.model.PackageListRequest;
import com.jalvonex.supercarstore.model.SelectGoodsOrServicesResult;
import com.jalvonex.supercarstore.model.ServiceBillDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.testing.Finger;
import com.jalvonex.supercarstore.testing.SignedInStore;
import com.jalvonex.supercarstore.view.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import de.greenrobot.event.EventBus;

/** Area G: a package (套餐) of counted services is made, sold at its price and shown. */
@RunWith(RobolectricTestRunner.class)
public class MemberPackageJobsTest {
    /**
     * Set in signIn and stopped in stop, so the store belongs to the one test in progress.
     */
    private SignedInStore store;
    /**
     * A bare activity that only launches the first screen; tests read its next started intent to
     * build that screen.
     */
    private Activity caller;

    @Before
    public void signIn() throws Exception {
        store = SignedInStore.start();
        // setup() takes the empty activity through create, start and resume, so it can start
        // activities whose intents shadowOf(caller) then records.
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stop() {
        // Ends the store started in signIn so it does not outlive the test.
        store.stop();
    }

    /**
     * Depth-first search that returns true at the first TextView whose whole text equals text. A
     * partial match does not count, so "×5" would not find "×5.0". EditText and Button are
     * TextViews too, so typed or button text also matches.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        // Only ViewGroups are searched further; any other view that is not a matching TextView
        // ends its branch with false.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void aPackageOfCountedServicesIsSavedAndShownWithItsCounts() throws Exception {
        ServiceBillDetail wash = new ServiceBillDetail();
        wash.name = "精洗";
        wash.price = "50";
        wash.isActive = true;
        // The object returned by /service/add replaces the local one, so wash carries what the
        // server filled in, such as the serviceId used elsewhere.
        wash = GoodsCatalogueJobsTest.call("/service/add", wash, new TypeToken<ResponseResult<ServiceBillDetail>>() {
        });
        ActivityNavigator.openPackageList(caller, 0);
        // PackageListAct is built from the intent that openPackageList(caller, 0) started, so it
        // sees the same extras the navigator set.
        PackageListAct list = Robolectric.buildActivity(PackageListAct.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        // The menu button on the package list opens the editor for a new package.
        Finger.tap(MemberCardJobsTest.findMenuButton(list.getWindow().getDecorView()));
        EditMemberPackageAct edit = Robolectric.buildActivity(EditMemberPackageAct.class, shadowOf(list).getNextStartedActivity()).setup().get();
        ((EditText) edit.findViewById(R.id.et_package_name)).setText("洗车十次卡");
        // what the item picker (MemberAddGoodsOrServiceAct, type 5) posts: five washes
        wash.num = 5;
        // Both lists are set, goods as an empty list, so the editor receives a complete selection
        // with one service.
        SelectGoodsOrServicesResult picked = new SelectGoodsOrServicesResult();
        picked.services = new ArrayList<ServiceBillDetail>();
        picked.services.add(wash);
        picked.goods = new ArrayList<>();
        EventMessage message = new EventMessage();
        // The action string and the "type" value of 5 are what the editor is checked to respond
        // to: the price assertion below depends on them matching.
        message.setAction("add_package_item_action");
        message.putObject("SelectGoodsOrServicesResult", picked);
        message.putObject("type", 5);
        EventBus.getDefault().post(message);
        GoodsCatalogueJobsTest.waitFor(SignedInStore::tasksSettled);
        // 250.00 is the picked count times the service price, 5 × 50, shown with two decimals.
        assertEquals("250.00", ((TextView) edit.findViewById(R.id.tv_paid)).getText().toString());
        Finger.tap(edit.findViewById(R.id.btn_save_package));
        // Saving finishes asynchronously; the editor only finishes once it has been saved.
        GoodsCatalogueJobsTest.waitFor(edit::isFinishing);

        assertTrue(edit.isFinishing());
        List<Package> packages = GoodsCatalogueJobsTest.call("/package/listV5_6_0", new PackageListRequest(),
                new TypeToken<ResponseResult<CommonRowsResult<Package>>>() {
                }).rows;
        // The fresh store holds just the package saved above, so exactly one row comes back.
        assertEquals(1, packages.size());
        ActivityNavigator.openPackageDetail(caller, packages.get(0));
        Activity detail = Robolectric.buildActivity(PackageDetailAct.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        TextView name = detail.findViewById(R.id.nameView);
        // The detail screen fills its views after loading, so the name stays empty until then.
        GoodsCatalogueJobsTest.waitFor(() -> name.getText().length() > 0);
        assertEquals("洗车十次卡", name.getText().toString());
        assertEquals("250.00", ((TextView) detail.findViewById(R.id.paidView)).getText().toString());
        assertTrue(shows(detail.findViewById(R.id.itemContainer), "精洗"));
        // The count is shown as a decimal, so 5 appears as "×5.0".
        assertTrue(shows(detail.findViewById(R.id.itemContainer), "×5.0"));
    }

    @Test
    public void aNewPackageSavedWithItsDefaultTimeIsValidForTwelveMonths() throws Exception {
        GoodsCatalogueJobsTest.call("/service/add", com.alibaba.fastjson.JSONObject.parseObject("{\"name\":\"精洗\",\"price\":\"50\",\"isActive\":true}"),
                new TypeToken<ResponseResult<ServiceBillDetail>>() {
                });
        ActivityNavigator.openPackageList(caller, 0);
        // Unlike the first test, the screen is reached through DispatchJobsTest.follow rather than
        // by building the started intent by hand.
        PackageListAct list = DispatchJobsTest.follow(caller, PackageListAct.class);
        Finger.tap(MemberCardJobsTest.findMenuButton(list.getWindow().getDecorView()));
        EditMemberPackageAct edit = DispatchJobsTest.follow(list, EditMemberPackageAct.class);
        ((EditText) edit.findViewById(R.id.et_package_name)).setText("洗车卡");
        Finger.tap(edit.findViewById(R.id.btn_select_goods));
        Activity items = DispatchJobsTest.follow(edit, MemberAddGoodsOrServiceAct.class);
        ListView services = ((PullToRefreshListView) items.findViewById(R.id.lv_service)).getRefreshableView();
        // Taps the add icon on the first row of the picker's service list, the one service created
        // above.
        Finger.tap(MemberCardJobsTest.laidOut(services, 0).findViewById(R.id.iv_add));
        Finger.tap(items.findViewById(R.id.confirm_btn));
        // Waits for the editor to list the picked service before the default time is read.
        DispatchJobsTest.until(() -> SignedInStore.tasksSettled() && shows(edit.findViewById(R.id.ll_items), "精洗"));
        // A new package defaults to 12 with the unit 月; the two views are joined with a space to
        // form "12 月".
        assertEquals("12 月", ((TextView) edit.findViewById(R.id.et_time)).getText() + " " + ((TextView) edit.findViewById(R.id.tv_unit)).getText());
        Finger.tap(edit.findViewById(R.id.btn_save_package));
        DispatchJobsTest.until(edit::isFinishing);

        ActivityNavigator.openPackageList(caller, 0);
        Activity packages = DispatchJobsTest.follow(caller, PackageListAct.class);
        // Opens the saved package from the first row of a freshly opened list.
        Finger.tap(MemberCardJobsTest.laidOut(((PullToRefreshListView) packages.findViewById(R.id.lv_service_succ)).getRefreshableView(), 0));
        Activity detail = DispatchJobsTest.follow(packages, PackageDetailAct.class);
        TextView valid = detail.findViewById(R.id.validTimeView);
        DispatchJobsTest.until(() -> valid.getText().length() > 0);
        // The detail screen shows the same valid time as one string, "12月", without the space.
        assertEquals("12月", valid.getText().toString());
    }

    @Test
    public void aNewPackageSavedBeforeItsPriceIsSetAsksForThePriceAndIsNotSaved() throws Exception {
        ActivityNavigator.openPackageList(caller, 0);
        PackageListAct list = DispatchJobsTest.follow(caller, PackageListAct.class);
        Finger.tap(MemberCardJobsTest.findMenuButton(list.getWindow().getDecorView()));
        EditMemberPackageAct edit = DispatchJobsTest.follow(list, EditMemberPackageAct.class);
        ((EditText) edit.findViewById(R.id.et_package_name)).setText("洗车卡");
        Thread.sleep(1000);
        // No item has been picked, so the package has no price when save is tapped.
        Finger.tap(edit.findViewById(R.id.btn_save_package));
        DispatchJobsTest.until(SignedInStore::tasksSettled);

        assertFalse(edit.findViewById(R.id.ll_discount).isShown()); // a price is set on the items picked
        // The toast asks for the package price; the editor staying open shows the package was not
        // saved.
        assertEquals("请设定套餐售价", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void aPackagesDetailAtAStoreOutsideAChainSaysNothingOfSharing() throws Exception {
        ServiceBillDetail wash = GoodsCatalogueJobsTest.call("/service/add", com.alibaba.fastjson.JSONObject.parseObject("{\"name\":\"精洗\",\"price\":\"50\"}"),
                new TypeToken<ResponseResult<ServiceBillDetail>>() {
                });
        // Stores a package of 5 washes sold for 200; per the unit codes listed further down, unit
        // 2 with value 6 means six months.
        MemberCardJobsTest.storePackage(wash.serviceId, "洗车五次", 5, "200", 2, 6);
        ActivityNavigator.openPackageList(caller, 0);
        PackageListAct list = DispatchJobsTest.follow(caller, PackageListAct.class);
        Finger.tap(MemberCardJobsTest.laidOut(((PullToRefreshListView) list.findViewById(R.id.lv_service_succ)).getRefreshableView(), 0));
        Activity detail = DispatchJobsTest.follow(list, PackageDetailAct.class);
        TextView share = detail.findViewById(R.id.shareStatusView);
        // Waits until the share status text is filled, so the hidden state below is checked after
        // loading, not before it.
        DispatchJobsTest.until(() -> share.getText().length() > 0);

        // The text is set yet the view is hidden.
        assertFalse(share.isShown());
    }

    @Test
    public void aPackageEditedAtAStoreOutsideAChainShowsNoSharingBox() throws Exception {
        ServiceBillDetail wash = GoodsCatalogueJobsTest.call("/service/add", com.alibaba.fastjson.JSONObject.parseObject("{\"name\":\"精洗\",\"price\":\"50\"}"),
                new TypeToken<ResponseResult<ServiceBillDetail>>() {
                });
        MemberCardJobsTest.storePackage(wash.serviceId, "洗车五次", 5, "200", 2, 6);
        ActivityNavigator.openPackageList(caller, 0);
        PackageListAct list = DispatchJobsTest.follow(caller, PackageListAct.class);
        Finger.tap(MemberCardJobsTest.laidOut(((PullToRefreshListView) list.findViewById(R.id.lv_service_succ)).getRefreshableView(), 0));
        Activity detail = DispatchJobsTest.follow(list, PackageDetailAct.class);
        DispatchJobsTest.until(() -> ((TextView) detail.findViewById(R.id.nameView)).length() > 0);
        Finger.tap(MemberCardJobsTest.findMenuButton(detail.getWindow().getDecorView()));
        // The menu opens a popup; clickText finds "编辑套餐" in its content view and reports whether
        // it clicked it.
        assertTrue(MemberCardJobsTest.clickText(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "编辑套餐"));
        EditMemberPackageAct edit = DispatchJobsTest.follow(detail, EditMemberPackageAct.class);

        // The editor opened for an existing package hides the share box at this store.
        assertFalse(edit.findViewById(R.id.iv_share).isShown());
    }

    /** A package kept without a valid time (时效) still opens for editing with its items and price. */
    @Test
    public void aPackageWithoutAValidTimeOpensForEditingWithItsItemsAndPrice() throws Exception {
        ServiceBillDetail wash = GoodsCatalogueJobsTest.call("/service/add", com.alibaba.fastjson.JSONObject.parseObject("{\"name\":\"精洗\",\"price\":\"50\"}"),
                new TypeToken<ResponseResult<ServiceBillDetail>>() {
                });
        // The package is added directly with items, paid and total but no valid time fields, which
        // the screens below must still handle.
        GoodsCatalogueJobsTest.call("/package/add", com.alibaba.fastjson.JSONObject.parseObject("{\"packageName\":\"洗车五次\",\"paid\":\"200\",\"total\":\"250\","
                + "\"packageItems\":[{\"itemId\":\"" + wash.serviceId + "\",\"itemName\":\"精洗\",\"itemType\":1,\"num\":5,\"price\":\"50\",\"total\":\"250\"}]}"),
                new TypeToken<ResponseResult<Package>>() {
                });
        ActivityNavigator.openPackageList(caller, 0);
        PackageListAct list = DispatchJobsTest.follow(caller, PackageListAct.class);
        Finger.tap(MemberCardJobsTest.laidOut(((PullToRefreshListView) list.findViewById(R.id.lv_service_succ)).getRefreshableView(), 0));
        Activity detail = DispatchJobsTest.follow(list, PackageDetailAct.class);
        DispatchJobsTest.until(() -> ((TextView) detail.findViewById(R.id.nameView)).length() > 0);
        Finger.tap(MemberCardJobsTest.findMenuButton(detail.getWindow().getDecorView()));
        assertTrue(MemberCardJobsTest.clickText(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "编辑套餐"));
        EditMemberPackageAct edit = DispatchJobsTest.follow(detail, EditMemberPackageAct.class);

        assertTrue("its item 精洗 is listed", shows(edit.findViewById(R.id.ll_items), "精洗"));
        // The paid value is shown as stored, "200", not reformatted to two decimals as a price
        // computed from picked items is.
        assertEquals("200", ((TextView) edit.findViewById(R.id.tv_paid)).getText().toString());
    }

    @Test
    public void aCardOpenedWithPackagesShowsEachValidUntilInTheUnitThePackageScreenSaved() throws Exception {
        ServiceBillDetail wash = new ServiceBillDetail();
        wash.name = "精洗";
        wash.price = "50";
        wash = GoodsCatalogueJobsTest.call("/service/add", wash, new TypeToken<ResponseResult<ServiceBillDetail>>() {
        });
        // The four arrays run in parallel by index: package name, unit code sent to the server,
        // the Calendar field for that unit, and the amount.
        String[] names = {"六天洗车", "两月洗车", "一年洗车"};
        int[] units = {0, 2, 3}; // 天, 月, 年 as EditMemberPackageAct sends them
        int[] fields = {Calendar.DATE, Calendar.MONTH, Calendar.YEAR};
        int[] values = {6, 2, 1};
        for (int i = 0; i < 3; i++) {
            // Each package holds one wash sold at 50 and differs only in valid time: 6 days, 2
            // months and 1 year.
            MemberCardJobsTest.storePackage(wash.serviceId, names[i], 1, "50", units[i], values[i]);
        }
        Client owner = new Client();
        owner.clientName = "王五";
        owner.clientPhone = "13700137000";
        // The client is created on the server first and the returned client is what the member add
        // screen opens with.
        ActivityNavigator.openMemberAdd(caller, GoodsCatalogueJobsTest.call("/client/addV9_1_0", owner, new TypeToken<ResponseResult<Client>>() {
        }));
        MemberAddAct2 add = DispatchJobsTest.follow(caller, MemberAddAct2.class);
        Finger.tap(add.findViewById(R.id.btn_add_goods));
        PackageListAct packages = DispatchJobsTest.follow(add, PackageListAct.class);
        ListView rows = ((PullToRefreshListView) packages.findViewById(R.id.lv_service_succ)).getRefreshableView();
        // Tapping the three rows selects every package, which makes the confirm button read
        // "完成(3)".
        for (int i = 0; i < 3; i++) {
            Finger.tap(MemberCardJobsTest.laidOut(rows, i));
        }
        assertTrue(MemberCardJobsTest.clickText(packages.getWindow().getDecorView(), "完成(3)"));
        // Waits for the first and last names to appear on the member add screen, showing the
        // picked packages were handed back.
        DispatchJobsTest.until(() -> shows(add.getWindow().getDecorView(), names[0]) && shows(add.getWindow().getDecorView(), names[2]));
        for (int i = 0; i < 3; i++) {
            View line = DispatchJobsTest.withText(add.getWindow().getDecorView(), R.id.tv_name, names[i]);
            // Climbs from the name view to the first ancestor that also holds the time view, so
            // name and time come from the same row.
            while (line.findViewById(R.id.tv_time) == null) {
                line = (View) line.getParent();
            }
            Calendar until = Calendar.getInstance();
            // Expected end date is today plus the package's time; for "两月洗车" that is
            // Calendar.MONTH plus 2, and for "六天洗车" Calendar.DATE plus 6.
            until.add(fields[i], values[i]);
            // The package name is the assertion message, so a failure names the row whose date
            // differs.
            assertEquals(names[i], "有效期至" + new SimpleDateFormat("yyyy.MM.dd").format(until.getTime()),
                    ((TextView) line.findViewById(R.id.tv_time)).getText().toString());
        }
    }
    @Test
    public void aPackageRenamedOnItsDetailIsShownAndOnceDeletedLeavesTheList() throws Exception {
        ServiceBillDetail wash = new ServiceBillDetail();
        wash.name = "精洗";
        wash.price = "50";
        wash = GoodsCatalogueJobsTest.call("/service/add", wash, new TypeToken<ResponseResult<ServiceBillDetail>>() {
        });
        // One package of 5 washes sold for 200, valid for six months.
        MemberCardJobsTest.storePackage(wash.serviceId, "洗车五次", 5, "200", 2, 6);
        ActivityNavigator.openPackageList(caller, 0);
        PackageListAct list = Robolectric.buildActivity(PackageListAct.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.lv_service_succ)).getRefreshableView();
        Finger.tap(MemberCardJobsTest.laidOut(rows, 0));
        Activity detail = DispatchJobsTest.follow(list, PackageDetailAct.class);
        TextView name = detail.findViewById(R.id.nameView);
        // Waits for the stored name, so the detail has loaded before the menu is used.
        DispatchJobsTest.until(() -> "洗车五次".equals(name.getText().toString()));

        Finger.tap(MemberCardJobsTest.findMenuButton(detail.getWindow().getDecorView()));
        assertTrue(MemberCardJobsTest.clickText(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "编辑套餐"));
        EditMemberPackageAct edit = DispatchJobsTest.follow(detail, EditMemberPackageAct.class);
        ((EditText) edit.findViewById(R.id.et_package_name)).setText("洗车五次卡");
        Finger.tap(edit.findViewById(R.id.btn_save_package));
        GoodsCatalogueJobsTest.waitFor(edit::isFinishing);
        // The detail screen still open underneath picks up the rename once the editor finishes.
        DispatchJobsTest.until(() -> "洗车五次卡".equals(name.getText().toString()));
        // Renaming keeps the item count unchanged.
        assertTrue(shows(detail.findViewById(R.id.itemContainer), "×5.0"));

        Finger.tap(MemberCardJobsTest.findMenuButton(detail.getWindow().getDecorView()));
        assertTrue(MemberCardJobsTest.clickText(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "删除"));
        // Deleting asks for confirmation; the dialog's yes button carries out the delete.
        Finger.tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes));
        GoodsCatalogueJobsTest.waitFor(detail::isFinishing);
        // With its only package gone, the list shows its error view and hides the rows.
        DispatchJobsTest.until(() -> list.findViewById(R.id.ll_error).isShown() && !rows.isShown());
    }
}
