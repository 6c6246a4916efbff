package com.jalvonex.supercarstore.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.AttendanceAddAct;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.testing.SignedInStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import app.net.ApiClient;

/** Area L: clocking in from the attendance screen at the position the device reports. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceJobsTest {
    private SignedInStore store;

    @Before
    public void signIn() throws Exception {
        System.setProperty("baidu.location", "23.1380,113.3300,25");
        store = SignedInStore.start();
    }

    @After
    public void stop() {
        store.stop();
        System.clearProperty("baidu.location");
    }

    static void until(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static JSONArray clockIns() {
        ResponseResult<JSONObject> r = ApiClient.post(RuntimeEnvironment.getApplication(), "/attendance/queryByMonth",
                new JSONObject(), new TypeToken<ResponseResult<JSONObject>>() {
                }.getType());
        assertTrue(r != null && r.success);
        return r.resultObject.getJSONArray("details");
    }

    private Activity located() throws Exception {
        final Activity add = Robolectric.buildActivity(AttendanceAddAct.class).setup().get();
        final TextView address = add.findViewById(R.id.tv_address);
        until(() -> address.getText().length() > 0);
        return add;
    }

    private void submit(Activity add) {
        add.findViewById(R.id.btn_submit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes).performClick();
    }

    @Test
    public void clockInIsStoredForTodayWithTheLocatedAddress() throws Exception {
        Activity add = located();
        submit(add);
        until(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject today = clockIns().getJSONObject(0);
        assertEquals("1", today.getString("attendTimes"));
        assertEquals(app.util3.DateUtil.formatSecond(System.currentTimeMillis()).substring(0, 10), today.getString("workDay"));
    }

    @Test
    public void aFieldClockInWithoutARemarkIsRefused() throws Exception {
        Activity add = located();
        add.findViewById(R.id.ll_type_required).performClick();
        submit(add);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请填写考勤说明", ShadowToast.getTextOfLatestToast());
        assertEquals(0, clockIns().size());
    }
}
