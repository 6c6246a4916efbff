/*
 * Walks by taps from the launcher through the privacy dialog, guide pages, register and trial
 * popups, the trial form, the home screen's four tabs, its rows and entries and each workbench
 * tile, checking every screen it reaches. Each check idles the main looper and hands the screen's
 * root view to ScreenCheck, which appends findings to the shared faults list. The final assertion
 * compares the joined list with the empty string, so one run reports every screen's faults
 * together instead of stopping at the first. Before the walk, EventBus's default instance is
 * cleared and a backend is started. Afterwards, pending tasks are drained for up to 60 seconds
 * before the backend stops.
 */
package com.jalvonex.supercarstore.activity;

import static com.jalvonex.supercarstore.activity.DispatchJobsTest.follow;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.frames;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.until;
import static com.jalvonex.supercarstore.activity.LoginTrialFlowTest.verifyPopup;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.start.AppStartDriver;
import com.jalvonex.supercarstore.testing.Finger;
import com.jalvonex.supercarstore.testing.ScreenCheck;
import com.jalvonex.supercarstore.testing.SignedInStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import de.greenrobot.event.EventBus;

/**
 * The walk from the launcher on a phone of 360 by 740 dp, by touch alone: privacy, guide, the trial
 * log-in, the home screen's tabs and each of its workbench tiles. Every screen reached is checked
 * for a control that a user can't see or reach.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp", shadows = AppStartDriver.AndroidSpinnerSelection.class)
public class ScreenWalkTest {
    /**
     * The phone number entered in the trial popup.
     */
    private static final String PHONE = "13800138000";
    /**
     * Filled by every check; it is read only at the end of the walk.
     */
    private final List<String> faults = new ArrayList<>();
    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        Field bus = EventBus.class.getDeclaredField("defaultInstance"); // no login screen of an earlier test hears the trial form
        bus.setAccessible(true);
        // The field is static, so the target object is null; greenrobot's getDefault builds a new
        // bus the next time it is asked.
        bus.set(null, null);
        server = BackendServer.start(0);
        server.pointApp();
    }

    @After
    public void stopBackend() throws Exception {
        // Idles the main looper every 20 ms until tasks settle, so the server is not stopped under
        // requests still in flight; after 60 seconds it stops anyway instead of hanging.
        long end = System.currentTimeMillis() + 60000;
        while (!SignedInStore.tasksSettled() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        server.stop();
    }

    @Test
    public void everyScreenWithinReachOfTheStartShowsItsControlsOnAPhone() throws Exception {
        Activity init = Robolectric.buildActivity(InitAct.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        check(init);
        Dialog privacy = ShadowDialog.getLatestDialog();
        check("privacy dialog", privacy.getWindow().getDecorView());
        Finger.tap(privacy.findViewById(R.id.confirmButton)); // 同意
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3)); // the splash goes on three seconds later
        Activity guide = follow(init, GuidePageAct.class);
        check(guide);
        AdapterView<?> pages = guide.findViewById(R.id.gallery);
        pages.setSelection(pages.getCount() - 1); // a swipe's page turn never ends under a paused looper
        // The start button can be tapped only once it is shown on the last page.
        until(() -> guide.findViewById(R.id.start).isShown());
        check(guide);
        Finger.tap(guide.findViewById(R.id.start));

        LoginAct login = follow(guide, LoginAct.class);
        check(login);
        // The register popup is walked first and its form checked, then the walk returns to the
        // same login screen for the trial.
        Finger.tap(verifyPopup(login, R.id.register_text, "13900139001", server).findViewById(R.id.nextButton)); // 注册
        check(follow(login, RegisterInfoAct.class));
        frames(login); // its popup closes a moment after the form opens
        View popup = verifyPopup(login, R.id.trial_button, PHONE, server); // 体验
        check("trial phone popup", popup.getRootView());
        Finger.tap(popup.findViewById(R.id.nextButton)); // 下一步

        Activity form = follow(login, TrialInfoAct.class);
        check(form);
        ((EditText) form.findViewById(R.id.et_company_name)).setText("体验车店");
        ((EditText) form.findViewById(R.id.et_real_name)).setText("张三");
        Finger.tap(form.findViewById(R.id.btn_submit));

        // The home screen is taken from the starts requested by the login screen.
        Activity home = follow(login, IndexAct.class);
        GridView tiles = home.findViewById(R.id.gridView);
        until(() -> tiles.getAdapter() != null && tiles.getChildCount() > 0 && SignedInStore.tasksSettled());
        // The four bottom tabs are each tapped, left to settle and slide, and then checked.
        for (int tab : new int[] {R.id.message_tab_view, R.id.store_tab_view, R.id.workbench_tab_view, R.id.advice_tab_view}) {
            Finger.tap(home.findViewById(tab));
            until(SignedInStore::tasksSettled);
            frames(home); // the pages slide to the tab
            check("IndexAct tab " + home.getResources().getResourceEntryName(tab), home.getWindow().getDecorView());
        }
        Finger.tap(home.findViewById(R.id.scan_button));
        Dialog camera = ShadowDialog.getLatestDialog(); // why the scan needs the camera
        check("IndexAct camera dialog", camera.getWindow().getDecorView());
        Finger.tap(camera.findViewById(R.id.cancelButton));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Rows of the page left open by the last tab tapped above; each opens a screen that is
        // then checked.
        for (int row : new int[] {R.id.layout_user_info, R.id.layout_item_1, R.id.layout_item_2, R.id.layout_item_3,
                R.id.layout_item_4, R.id.layout_item_5, R.id.layout_item_6, R.id.layout_item_7}) {
            open(home, home.findViewById(row));
        }
        Finger.tap(home.findViewById(R.id.message_tab_view));
        frames(home);
        open(home, home.findViewById(R.id.scan_layout)); // 我的好友
        Finger.tap(home.findViewById(R.id.store_tab_view));
        frames(home);
        open(home, ((ViewGroup) home.findViewById(R.id.recyclerView_this)).getChildAt(0)); // the first goods
        Finger.tap(home.findViewById(R.id.workbench_tab_view));
        frames(home);
        Activity more = null;
        // The grid is looked up again on every turn; more ends holding the screen of the last
        // tile, which the 编辑 step uses.
        for (int i = 0; i < ((GridView) home.findViewById(R.id.gridView)).getChildCount(); i++) {
            more = open(home, ((GridView) home.findViewById(R.id.gridView)).getChildAt(i).findViewById(R.id.ll_root)); // the tab's page, made anew
        }
        Finger.tap(more.findViewById(R.id.menuButton)); // 更多's 编辑
        check(more);
        // The empty string means no faults; otherwise the failure message lists each fault on its
        // own line.
        assertEquals("", String.join("\n", faults));
    }

    /** Taps the control and checks the screen that it asks for, as Android starts it. */
    private Activity open(Activity from, View control) throws Exception {
        Finger.tap(control);
        until(() -> shadowOf(from).peekNextStartedActivity() != null);
        // The screen class is loaded by the name in the requested intent's component, so any
        // screen a control starts can be followed without naming it.
        Activity screen = follow(from, Class.forName(shadowOf(from).peekNextStartedActivity().getComponent().getClassName())
                .asSubclass(Activity.class));
        check(screen);
        return screen;
    }

    private void check(Activity screen) throws Exception {
        // A screen is checked only after its loads have answered, so views still waiting for data
        // are not judged empty.
        until(SignedInStore::tasksSettled);
        check(screen.getClass().getSimpleName(), screen.getWindow().getDecorView());
    }

    private void check(String name, View root) {
        // Posted layout and view work runs before the views are inspected.
        shadowOf(Looper.getMainLooper()).idle();
        ScreenCheck.faults(name, root, faults);
    }
}
