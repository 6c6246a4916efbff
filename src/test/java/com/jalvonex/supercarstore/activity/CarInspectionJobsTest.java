/*
 * Robolectric tests for the car-inspection screens of a signed-in store. Each test first seeds
 * data over the app's API: a car from addCar, a bill from billFor or the bill endpoints, and
 * sometimes a saved check from /car/addDetectionV4_1_0. It then builds the screen under test with
 * the intent that an ActivityNavigator call produces, waits for background tasks and layout, and
 * asserts on what the views show. The helpers come in by static import from CarJobsTest and
 * DispatchJobsTest, so those classes must keep them reachable from this package. A fresh store is
 * started before each test and stopped after it, so no records carry over from one test to the
 * next.
 */
package com.jalvonex.supercarstore.activity;

import static com.jalvonex.supercarstore.activity.CarJobsTest.addCar;
import static com.jalvonex.supercarstore.activity.CarJobsTest.billFor;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.navigate;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.BillDetailResult;
import com.jalvonex.supercarstore.model.CarInfo;
import com.jalvonex.supercarstore.testing.Finger;
import com.jalvonex.supercarstore.testing.SignedInStore;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;
import com.jalvonex.supercarstore.view.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Area E, car inspection (车检): the checks a car had, as its records show them. */
@RunWith(RobolectricTestRunner.class)
public class CarInspectionJobsTest {
    /**
     * Set by signIn before every test and released by stop; the tests here read no other state
     * from it.
     */
    private SignedInStore store;

    /**
     * Runs before each test, so every test begins signed in on its own store; a failure while
     * starting fails that test.
     */
    @Before
    public void signIn() throws Exception {
        store = SignedInStore.start();
    }

    /**
     * JUnit runs this even when the test body throws, so a failed test still releases its store.
     */
    @After
    public void stop() {
        store.stop();
    }

    @Test
    public void theCheckRecordsHeadShowsTheItemsTheCarsLastCheckFailedAndWhen() throws Exception {
        // The owner's phone differs between tests in this file, so each car gets its own owner.
        final CarInfo car = addCar("粤D66666", "钱十", "13512345602");
        // the check saved as the check screen saves it: 车身漆面 passed, 灯光 failed
        DispatchJobsTest.post("/car/addDetectionV4_1_0", JSON.parseObject("{\"mileage\":\"12000\",\"result\":\"灯光不亮\",\"detectionItems\":["
                + "{\"defaultDetectionCategoryId\":\"101\",\"isPass\":true},{\"defaultDetectionCategoryId\":\"102\",\"isPass\":false}]}")
                .fluentPut("billId", billFor(car).billId).fluentPut("carId", car.carId));
        // navigate turns the ActivityNavigator call into the intent handed to buildActivity, so
        // the record list receives the car id just as it does when opened from the app.
        Activity records = Robolectric.buildActivity(CarCheckRecordListAct.class,
                navigate(a -> ActivityNavigator.openCarCheckRecordList(a, car.carId))).setup().get();
        // The && checks tasksSettled first, so the head is read only after the records have loaded
        // and txt_no_result has been inflated.
        until(() -> SignedInStore.tasksSettled() && records.findViewById(R.id.txt_no_result) != null);
        TextView failed = records.findViewById(R.id.check_content);
        // isShown needs the view and each of its ancestors to be visible, so a head that is
        // inflated but hidden fails here.
        assertTrue("the failed item is shown", failed != null && failed.isShown());
        // Exact equality proves the head names only the failed item; the passed one would add to
        // the text if it were listed.
        assertEquals("灯光", failed.getText().toString());
        assertEquals("无", ((TextView) records.findViewById(R.id.check_result)).getText().toString()); // no remark on it
        // The check was saved a moment earlier, so its age reads as today.
        assertEquals("今天", ((TextView) records.findViewById(R.id.txt_days)).getText().toString());
    }

    @Test
    public void aCarCheckedAgainShowsItsEarlierRemarkOnTheFailedItemAloneAndNoAddRemarkOnPassedOnes() throws Exception {
        final CarInfo car = addCar("粤D77777", "钱十一", "13512345603");
        // the first check saved as the check screen saves it: 灯光 failed with the remark typed for it
        DispatchJobsTest.post("/car/addDetectionV4_1_0", JSON.parseObject("{\"mileage\":\"12000\",\"result\":\"灯光不亮\",\"detectionItems\":["
                + "{\"defaultDetectionCategoryId\":\"101\",\"isPass\":true},{\"defaultDetectionCategoryId\":\"102\",\"isPass\":false,\"remark\":\"左灯不亮\"}]}")
                .fluentPut("billId", billFor(car).billId).fluentPut("carId", car.carId));
        // billFor posts a fresh bill with no id, so this is a second bill for the same car, and
        // its check carries over what the first check recorded.
        final BillDetailResult bill = billFor(car);
        Activity check = Robolectric.buildActivity(CarCheckRecordEditAct.class,
                navigate(a -> ActivityNavigator.openCarCheckRecordEdit(a, bill))).setup().get();
        final ListView items = check.findViewById(R.id.listview);
        // Waiting for exactly two laid-out children makes sure that both row(items, 0) and
        // row(items, 1) below refer to rows that exist.
        until(() -> SignedInStore.tasksSettled() && items.getChildCount() == 2);
        View paint = DispatchJobsTest.row(items, 0);
        View lights = DispatchJobsTest.row(items, 1);
        // A height above zero shows that each row has been measured, not only attached, so its
        // texts can be trusted.
        assertTrue("the rows are laid out", paint.getHeight() > 0 && lights.getHeight() > 0);
        // texts ends each visible text with '|', so this exact match allows only the name and its
        // standard in the passed row, with nothing after them.
        assertEquals("车身漆面|无划痕、无凹陷|", CarJobsTest.texts(paint)); // passed: no date, remark or 添加备注
        // The row's full text is passed as the message, so a failure shows what the 灯光 row did
        // display.
        assertTrue(CarJobsTest.texts(lights), CarJobsTest.texts(lights).contains("左灯不亮"));
    }

    /** 检车 of a car's new bill, reached from the bill's screen, shows as 上次里程 the mileage taken on the car's bill before. */
    @Test
    public void aNewBillsCheckShowsTheMileageOfTheCarsBillBeforeAsItsLastMileage() throws Exception {
        addCar("粤D88888", "钱十二", "13512345604");
        // This earlier bill on the same plate carries the 12000 that the new bill's check must
        // show as the last mileage.
        DispatchJobsTest.post("/bill/saveOrUpdateV7_1_0", JSON.parseObject("{\"car\":{\"carNumber\":\"粤D88888\"},\"mileage\":\"12000\"}"));
        // openBill's JSON is round-tripped through fastjson into BillDetailResult, the type that
        // openReceptionRecordDetail takes.
        final BillDetailResult bill = JSON.parseObject(DispatchJobsTest.openBill("粤D88888", "换机油").toJSONString(), BillDetailResult.class);
        final Activity hub = Robolectric.buildActivity(ReceptionRecordDetailAct2.class,
                navigate(a -> ActivityNavigator.openReceptionRecordDetail(a, bill, false, false, false))).setup().get();
        // The status action view exists only once the hub has laid out its status widget, and
        // tasks must be settled before it is tapped.
        until(() -> hub.findViewById(R.id.tv_widget_reception_status_action) != null && SignedInStore.tasksSettled());
        // withText picks the status action view that reads 检车; the same view id shows other
        // actions in other states.
        Finger.tap(DispatchJobsTest.withText(hub.getWindow().getDecorView(), R.id.tv_widget_reception_status_action, "检车"));
        Activity check = DispatchJobsTest.follow(hub, CarCheckRecordEditAct.class);
        TextView last = check.findViewById(R.id.tv_last_mileage);
        // The wait ends only once the check's items, here 车身漆面, have loaded, which is also when
        // the last mileage has been filled in.
        until(() -> SignedInStore.tasksSettled() && CarJobsTest.texts(check).contains("车身漆面"));
        assertTrue(last.isShown());
        // The check screen adds KM to the number, unlike the reception screen in the next test.
        assertEquals("12000KM", last.getText().toString());
    }

    /** 接车 of a car settled before at 12000 shows 12000 as its 上次里程 (上次消费时的里程) on the new bill's tab. */
    @Test
    public void receivingACarShowsTheMileageOfItsLatestBillAsItsLastMileage() throws Exception {
        addCar("粤D99999", "钱十三", "13512345605");
        // saveAndCheck stores the bill as settled at 12000, which becomes the car's latest
        // mileage.
        DispatchJobsTest.post("/bill/saveAndCheck", JSON.parseObject("{\"car\":{\"carNumber\":\"粤D99999\"},\"mileage\":\"12000\"}"));
        final Activity cars = Robolectric.buildActivity(ReceptionCarListAct.class).setup().get();
        ((ClearEditTextForSearch) cars.findViewById(R.id.search_edit)).getEditText().setText("粤D9");
        // The pull-to-refresh view wraps a ListView; that inner view's adapter and rows are the
        // ones read.
        final ListView rows = ((PullToRefreshListView) cars.findViewById(R.id.car_listview)).getRefreshableView();
        // The wait requires more than one adapter entry before the first row is tapped.
        until(() -> SignedInStore.tasksSettled() && rows.getAdapter() != null && rows.getAdapter().getCount() > 1);
        Finger.tap(DispatchJobsTest.row(rows, 0));
        final Activity reception = DispatchJobsTest.follow(cars, ReceptionCarOwnerInfoAct.class);
        // Waiting for the plate to appear proves that the owner screen has loaded this car, not an
        // empty form.
        until(() -> SignedInStore.tasksSettled() && "粤D99999".contentEquals(((TextView) reception.findViewById(R.id.tv_car_number)).getText()));
        TextView last = reception.findViewById(R.id.tv_cp_lastMileage);
        assertTrue(last.isShown());
        // Here the number is shown bare, without the KM suffix the check screen adds.
        assertEquals("12000", last.getText().toString());
        // The label is the first child of the value's parent, which proves that the value sits
        // beside 上次里程.
        assertEquals("上次里程", ((TextView) ((ViewGroup) last.getParent()).getChildAt(0)).getText().toString()); // beside its label
    }

    @Test
    public void anItemUntickedInTheCheckItemSettingsTurnsTheHeadButtonToSelectAllWhichTicksEveryItemAgain() throws Exception {
        CarCheckItemListAct settings = Robolectric.buildActivity(CarCheckItemListAct.class).setup().get();
        until(() -> SignedInStore.tasksSettled() && CarJobsTest.texts(settings).contains("外观"));
        // 编辑 on the settings list starts the edit screen, which follow then picks up.
        CarJobsTest.click(settings.getWindow().getDecorView(), "编辑");
        CarCheckItemListEditAct edit = DispatchJobsTest.follow(settings, CarCheckItemListEditAct.class);
        ExpandableListView groups = edit.findViewById(R.id.expandableListView);
        // A non-null adapter means the item groups have loaded, so they can be expanded.
        until(() -> SignedInStore.tasksSettled() && groups.getAdapter() != null);
        // Expanding the first group lays out its child rows; until then 灯光 cannot be found.
        groups.expandGroup(0);
        until(() -> CarJobsTest.find(groups, "灯光") != null); // the expanded group is laid out
        assertTrue(CarJobsTest.find(edit.getWindow().getDecorView(), "全不选") != null); // every item is shown on the check
        // The tick icon is looked up through the parent of the 灯光 text, so it is the tick in that
        // same row.
        Finger.tap(((View) CarJobsTest.find(groups, "灯光").getParent()).findViewById(R.id.checkIcon));
        assertTrue("全选 offered once an item is unticked", CarJobsTest.find(edit.getWindow().getDecorView(), "全选") != null);
        // Tapping 全选 ticks every item again, which the new check below confirms.
        CarJobsTest.click(edit.getWindow().getDecorView(), "全选");
        Finger.tap(edit.findViewById(R.id.submitButton));
        // Submitting saves the ticks, and the screen finishes only after the save.
        until(edit::isFinishing);

        // A new car and bill are made after the settings are saved, so the check reads the saved
        // settings.
        final BillDetailResult bill = billFor(addCar("粤E44444", "孙九", "13412345679"));
        Activity check = Robolectric.buildActivity(CarCheckRecordEditAct.class,
                navigate(a -> ActivityNavigator.openCarCheckRecordEdit(a, bill))).setup().get();
        until(() -> SignedInStore.tasksSettled() && CarJobsTest.texts(check).contains("车身漆面"));
        // 灯光 showing again proves that 全选 re-ticked the item that was unticked above.
        assertTrue(CarJobsTest.texts(check), CarJobsTest.texts(check).contains("灯光"));
    }

    /** 检车项目设置 › 外观 › 灯光 opens the item's standard and consequence, with no 发送 (the send of a check record's report) beside them. */
    @Test
    public void aCheckItemsDetailShowsItsStandardAndConsequenceAndNoSendButton() throws Exception {
        CarCheckItemListAct settings = Robolectric.buildActivity(CarCheckItemListAct.class).setup().get();
        until(() -> SignedInStore.tasksSettled() && CarJobsTest.texts(settings).contains("外观"));
        // Tapping the group name 外观 expands it, which is why 灯光 is waited for next.
        CarJobsTest.click(settings.getWindow().getDecorView(), "外观");
        until(() -> CarJobsTest.find(settings.getWindow().getDecorView(), "灯光") != null);
        CarJobsTest.click(settings.getWindow().getDecorView(), "灯光");
        // follow picks up the item detail screen started by the tap on 灯光.
        CarCheckItemDetailAct item = DispatchJobsTest.follow(settings, CarCheckItemDetailAct.class);
        TextView standard = item.findViewById(R.id.tv_car_check_standard);
        assertTrue(standard.isShown());
        assertEquals("前后灯光正常", standard.getText().toString());
        assertEquals("夜间行车不安全", ((TextView) item.findViewById(R.id.tv_car_check_consequence)).getText().toString());
        // find returns null when no visible view reads 发送, so a hidden send button also passes.
        assertTrue(CarJobsTest.texts(item), CarJobsTest.find(item.getWindow().getDecorView(), "发送") == null);
    }

    /** 检车 of a car whose last check failed 灯光 carries that item over with the day it was found (MM.dd日检测). */
    @Test
    public void aCarCheckedAgainShowsTheDayItsUnrepairedItemWasFound() throws Exception {
        final CarInfo car = addCar("粤D12121", "钱十四", "13512345606");
        DispatchJobsTest.post("/car/addDetectionV4_1_0", JSON.parseObject("{\"mileage\":\"12000\",\"result\":\"灯光不亮\",\"detectionItems\":["
                + "{\"defaultDetectionCategoryId\":\"101\",\"isPass\":true},{\"defaultDetectionCategoryId\":\"102\",\"isPass\":false}]}")
                .fluentPut("billId", billFor(car).billId).fluentPut("carId", car.carId));
        final BillDetailResult bill = billFor(car);
        Activity check = Robolectric.buildActivity(CarCheckRecordEditAct.class,
                navigate(a -> ActivityNavigator.openCarCheckRecordEdit(a, bill))).setup().get();
        final ListView items = check.findViewById(R.id.listview);
        // Two rows means both items of the carried-over check have been laid out; row 1 is 灯光.
        until(() -> SignedInStore.tasksSettled() && items.getChildCount() == 2);
        TextView found = DispatchJobsTest.row(items, 1).findViewById(R.id.tv_detection_date);
        assertTrue("灯光's day is shown", found.isShown());
        // The expected text is built from today in the default locale's MM.dd form, because the
        // check was saved during this test.
        assertEquals(new java.text.SimpleDateFormat("MM.dd").format(new java.util.Date()) + "日检测", found.getText().toString());
    }

    /** 提交结账 of a bill whose 检车 failed 灯光 lists the check's items on the car's condition, 灯光 marked failed. */
    @Test
    public void aBillsCheckIsListedWithItsFailedItemWhenTheBillIsSubmittedForCheckout() throws Exception {
        addCar("粤D13131", "钱十五", "13512345607");
        // openBill opens a bill for the plate; it is converted into BillDetailResult so the hub
        // can be opened with it.
        final BillDetailResult bill = JSON.parseObject(DispatchJobsTest.openBill("粤D13131", "换机油").toJSONString(), BillDetailResult.class);
        final Activity hub = Robolectric.buildActivity(ReceptionRecordDetailAct2.class,
                navigate(a -> ActivityNavigator.openReceptionRecordDetail(a, bill, false, false, false))).setup().get();
        until(() -> hub.findViewById(R.id.tv_widget_reception_status_action) != null && SignedInStore.tasksSettled());
        Finger.tap(DispatchJobsTest.withText(hub.getWindow().getDecorView(), R.id.tv_widget_reception_status_action, "检车"));
        Activity check = DispatchJobsTest.follow(hub, CarCheckRecordEditAct.class);
        final ListView items = check.findViewById(R.id.listview);
        until(() -> SignedInStore.tasksSettled() && items.getChildCount() == 2);
        // Tapping the pass icon of row 1 flips 灯光 from passed to failed before saving.
        Finger.tap(DispatchJobsTest.row(items, 1).findViewById(R.id.img_pass)); // 灯光 failed
        // The tap goes to the parent of text_button, since that container is what responds to the
        // tap.
        Finger.tap((View) check.findViewById(R.id.text_button).getParent()); // 保存
        // The check screen finishes only once its save is done, so the bill holds the check before
        // checkout.
        until(check::isFinishing);

        // The same hub, still open behind the finished check, now offers 提交结账.
        Finger.tap(DispatchJobsTest.withText(hub.getWindow().getDecorView(), R.id.tv_widget_reception_status_action, "提交结账"));
        Activity condition = DispatchJobsTest.follow(hub, UpdateCommitCheckAct.class);
        ViewGroup listed = condition.findViewById(R.id.ll_detection_items);
        // The failed 灯光 must be among the items listed on the checkout's condition screen.
        assertTrue("灯光 is listed", CarJobsTest.find(listed, "灯光") != null);
        final View lights = (View) CarJobsTest.find(listed, "灯光").getParent();
        // The wait ends once the row is measured, so its pass icon has been set before it is read.
        until(() -> lights.isShown() && lights.getHeight() > 0);
        // getCreatedFromResId gives the drawable resource id, so the failed item must show
        // R.drawable.fail.
        assertEquals(R.drawable.fail, org.robolectric.Shadows.shadowOf(((android.widget.ImageView) lights.findViewById(R.id.iv_pass)).getDrawable()).getCreatedFromResId());
        View paint = (View) CarJobsTest.find(listed, "车身漆面").getParent();
        // The item left untouched, 车身漆面, keeps R.drawable.pass.
        assertEquals(R.drawable.pass, org.robolectric.Shadows.shadowOf(((android.widget.ImageView) paint.findViewById(R.id.iv_pass)).getDrawable()).getCreatedFromResId());
    }
}
