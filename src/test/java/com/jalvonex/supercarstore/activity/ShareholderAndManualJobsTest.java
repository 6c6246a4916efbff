/*
 * Drives store screens end to end under Robolectric against a signed-in store, with backend
 * records injected through fromOutside as if entered outside the app. Two tests seed partner
 * account records and go from a statistics screen (the expense analysis or the income analysis) to
 * the record list; the first of them also opens the record's detail. The third seeds maintenance
 * instructions for a cloud car model, adds a car of that model through the API, and opens its
 * manual from the car detail screen. Each test gets its store from signIn and stops it in stop.
 */
package com.jalvonex.supercarstore.activity;

import static com.jalvonex.supercarstore.activity.DispatchJobsTest.follow;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.navigate;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.post;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.until;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.withText;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalvonex.supercarstore.R;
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
import java.util.Date;

/** Areas M, O and C: shareholder account records (kept by the web console) and a car model's maintenance manual (from the cloud catalogue). */
@RunWith(RobolectricTestRunner.class)
public class ShareholderAndManualJobsTest {
    /**
     * Set before each test by signIn and stopped after it; fromOutside reads the company id and
     * backend from it.
     */
    private SignedInStore store;

    @Before
    public void signIn() throws Exception {
        store = SignedInStore.start();
    }

    @After
    public void stop() {
        store.stop();
    }

    /**
     * Parses item as JSON and stores it in the backend under the signed-in user's current company,
     * as a record that did not come through the app. kind names the record collection and idField
     * its key, and the stored object is returned.
     */
    private JSONObject fromOutside(String kind, String idField, String item) {
        return store.server.backend.fromOutside(store.user.curCompany.companyId, kind, idField, JSON.parseObject(item));
    }

    /**
     * Polls with until because the screens fill their views asynchronously. A match needs the id
     * as well as the text, so an equal string in some other view does not end the wait early. Once
     * a match exists, withText returns the view.
     */
    private static TextView shown(Activity screen, int id, String text) throws Exception {
        View root = screen.getWindow().getDecorView();
        until(() -> {
            // A fresh list on each poll, so matches from earlier polls never pile up.
            ArrayList<View> found = new ArrayList<View>();
            root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            return found.stream().anyMatch(v -> v.getId() == id);
        });
        return withText(root, id, text);
    }

    @Test
    public void aDividendWithdrawalOfTheExpenseStatisticsListsAndOpensItsRecord() throws Exception {
        // The test expects this record to be listed under 分红提现 in the expense analysis, and its
        // code, name and remark to reach the detail screen.
        fromOutside("partnerAccountRecord", "partnerAccountRecordId", "{\"recordType\":\"0\",\"operationType\":\"2\",\"recordCode\":\"FH20261216\","
                + "\"price\":\"1500.00\",\"name\":\"王股东\",\"phone\":\"13900001111\",\"operatorName\":\"李会计\",\"remark\":\"年中分红\"}");
        // Today in yyyy-MM-dd, used as both ends of the range, so the analysis covers the current
        // day only.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

        Activity analysis = Robolectric.buildActivity(ExpenditureAnalysisAct.class,
                navigate(a -> ActivityNavigator.openExpenditureAnalysis(a, 0, today, today))).setup().get();
        final android.view.ViewGroup types = analysis.findViewById(R.id.income_type_container);
        // The type rows arrive after a load, so the test waits for at least one before reading the
        // first.
        until(() -> types.getChildCount() > 0);
        assertEquals("分红提现", ((TextView) types.getChildAt(0).findViewById(R.id.super_name)).getText().toString());
        Finger.tap(types.getChildAt(0));
        Activity list = follow(analysis, ListPartnerAccountRecordAct.class);
        // PullToRefreshListView wraps the real ListView, and getRefreshableView returns it so rows
        // can be read.
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.lv_account_record)).getRefreshableView();
        View row = WorkbenchTileScreensTest.row(rows, 0);
        assertEquals("分红提现", ((TextView) row.findViewById(R.id.tv_type)).getText().toString());
        // The price 1500.00 is expected to show as ¥1500, with the zero decimals dropped.
        assertEquals("¥1500", ((TextView) row.findViewById(R.id.tv_paid)).getText().toString());
        // The tap goes to the row's ll_root layout, whose id comes from the uikit R class, not
        // from the app's R.
        Finger.tap(row.findViewById(com.netease.nim.uikit.R.id.ll_root));

        Activity detail = follow(list, PartnerAccountDetailAct.class);
        assertEquals("FH20261216", ((TextView) detail.findViewById(R.id.record_code_text)).getText().toString());
        assertEquals("王股东", ((TextView) detail.findViewById(R.id.name_text)).getText().toString());
        assertEquals("年中分红", ((TextView) detail.findViewById(R.id.remark_text)).getText().toString());
    }

    @Test
    public void theIncomeAnalysisCountsAShareholdersDepositAndNotADividendCreditedToHim() throws Exception {
        // Two records with the same name and operationType but different recordType. Only the
        // recordType 1 record of 30.00 is expected to count as income.
        fromOutside("partnerAccountRecord", "partnerAccountRecordId", "{\"recordType\":\"1\",\"operationType\":\"3\",\"price\":\"30.00\",\"name\":\"王股东\"}");
        fromOutside("partnerAccountRecord", "partnerAccountRecordId", "{\"recordType\":\"0\",\"operationType\":\"3\",\"price\":\"100.00\",\"name\":\"王股东\"}");

        Activity board = Robolectric.buildActivity(StatisticsMainBoardAct.class).setup().get();
        // The member tile of the statistics board is expected to open IncomeAnalysisAct.
        Finger.tap(board.findViewById(R.id.fragment_statistics_main_member));
        Activity income = follow(board, IncomeAnalysisAct.class);
        final android.view.ViewGroup rows = income.findViewById(R.id.income_layout);
        // Exactly one income row shows that the 100.00 record added no row of its own.
        until(() -> rows.getChildCount() == 1);
        // Name and total are joined with a space, so one assertion checks both: 30.00 is expected
        // to show as 30.
        assertEquals("股东押金 30", ((TextView) rows.getChildAt(0).findViewById(R.id.name)).getText() + " "
                + ((TextView) rows.getChildAt(0).findViewById(R.id.total)).getText());
        Finger.tap(rows.getChildAt(0));
        Activity list = follow(income, ListPartnerAccountRecordAct.class);
        ListView records = ((PullToRefreshListView) list.findViewById(R.id.lv_account_record)).getRefreshableView();
        assertEquals("¥30", ((TextView) WorkbenchTileScreensTest.row(records, 0).findViewById(R.id.tv_paid)).getText().toString());
    }

    @Test
    public void theCarDetailOpensTheMaintenanceManualOfItsModel() throws Exception {
        // The manual is keyed by cloudCarModelId m7, and the car added next carries the same id,
        // which is what links the car to this manual. It has one item with an entry at mileage
        // 5000.
        fromOutside("maintenanceInstructions", "maintenanceInstructionsId", "{\"cloudCarModelId\":\"m7\",\"maintenanceInstructions\":["
                + "{\"maintenanceItemName\":\"更换机油\",\"maintenanceDatas\":[{\"mileage\":\"5000\",\"needMaintenance\":true,\"needHighlight\":true}]}]}");
        String carId = post("/car/addV9_1_0", JSON.parseObject("{\"carNumber\":\"沪K77777\",\"uniqueId\":\"LSVAA4182E2177777\",\"cloudCarModelId\":\"m7\"}"))
                .getString("carId");

        Activity car = Robolectric.buildActivity(CarDetailCheckAct.class,
                navigate(a -> ActivityNavigator.openCarDetailCheck(a, carId, "沪K77777", true))).setup().get();
        // Waits until the car's data has loaded, shown by its VIN, before the model row is tapped.
        shown(car, R.id.vin_text, "LSVAA4182E2177777");
        Finger.tap(car.findViewById(R.id.model_config_layout));

        Activity manual = follow(car, MaintenanceManualAct.class);
        assertEquals("沪K77777", ((TextView) manual.findViewById(R.id.tv_car)).getText().toString());
        View root = manual.getWindow().getDecorView();
        ArrayList<View> found = new ArrayList<View>();
        // found is not cleared between polls; that is harmless here because any hit ends the wait.
        until(() -> {
            root.findViewsWithText(found, "更换机油", View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
        // Cleared so that the next count holds only the 5000km matches.
        found.clear();
        root.findViewsWithText(found, "5000km", View.FIND_VIEWS_WITH_TEXT);
        // Mileage 5000 is expected to be rendered as 5000km exactly once.
        assertEquals(1, found.size());
    }
}
