/*
 * Robolectric tests that check lists and grids are laid out with real size and that tapping their
 * rows opens the right screen. shown() searches the visible view tree for a laid-out text view.
 * rowOf() climbs from a found view to its list row. tap() scrolls a view into sight and sends a
 * down/up touch pair through the window's root view, so the parents' own touch handling runs. Each
 * test waits with until() for the async load, finds the view, taps it, and reads the next started
 * intent.
 */
package com.jalvonex.supercarstore.activity;

import static com.jalvonex.supercarstore.activity.DispatchJobsTest.follow;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.until;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.BillResult;
import com.jalvonex.supercarstore.testing.SignedInStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import permission.LocalStore;

/**
 * Screens whose layouts lacked the views their code binds: titled lists fill the screen under the
 * title, and the rows of the undispatched-bill list, the add-friend list and the 更多 page's last
 * group are laid out and open what their taps open.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutRowsJobsTest {
    /**
     * Started before and stopped after each test. Its backend is used to unlock a feature in the
     * add-friend test.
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

    /** The laid-out, shown view under root whose view with this id shows this text (null if none yet). */
    static View shown(View root, int id, String text) {
        // A subtree that is not VISIBLE is skipped whole, so hidden copies of the same text do not
        // match.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // A match needs the id, a TextView and equal text. contentEquals compares the characters
        // of any CharSequence, spanned or not.
        if (root.getId() == id && root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            // A matching view that is not yet shown or has zero height gives null, so callers
            // polling with until keep waiting for layout.
            return root.isShown() && root.getHeight() > 0 ? root : null;
        }
        if (root instanceof ViewGroup) {
            // Depth-first in child order: the first match found is returned.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = shown(((ViewGroup) root).getChildAt(i), id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The child of list that holds the view (the row on screen). */
    static View rowOf(ViewGroup list, View inside) {
        // inside must sit under list. The climb stops at the direct child of list, which for a
        // ListView is the row.
        View v = inside;
        while (v.getParent() != list) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** A finger's tap on the middle of a laid-out view, scrolled into sight first, through the window's touch handling. */
    static void tap(View v) {
        // A zero size or hidden view would give no centre to touch, so this fails first.
        assertTrue("shown with a size", v.isShown() && v.getWidth() > 0 && v.getHeight() > 0);
        // immediate=true scrolls without animation. The idle lets the scroll and the layout it
        // causes run before the position is measured.
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        Rect seen = new Rect();
        // The centre of the visible part in window coordinates is used, so a partly clipped view
        // is still hit.
        assertTrue("in sight", v.getGlobalVisibleRect(seen));
        long now = SystemClock.uptimeMillis();
        View root = v.getRootView();
        // Sent to the root so the touch goes through the parents as a finger's would. The up comes
        // 50 ms after the down, at the same point, which is a tap and not a press.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, seen.exactCenterX(), seen.exactCenterY(), 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, seen.exactCenterX(), seen.exactCenterY(), 0));
        // a list item's click runs once its pressed state has shown
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration()));
    }

    @Test
    public void aTitledListFillsTheScreenUnderTheTitleAndItsRowOpensTheCar() throws Exception {
        CarJobsTest.addCar("粤B54321", "王五", "13712345678");
        Activity list = Robolectric.buildActivity(CarManageAct.class).setup().get();
        View content = list.findViewById(R.id.container);
        // The car row fills in after the list loads, so the test waits for it to be shown with
        // height.
        until(() -> shown(content, R.id.text_car_number, "粤B54321") != null);

        View decor = list.getWindow().getDecorView();
        // More than half the window's height means the content stretches down under the title
        // instead of shrinking to its rows.
        assertTrue("content reaches the bottom of the window", content.getHeight() > decor.getHeight() / 2);
        tap(shown(content, R.id.text_car_number, "粤B54321"));
        assertEquals(CarDetailCheckAct.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theUndispatchedBillListShowsTheBillAndItsRowOpensDispatching() throws Exception {
        DispatchJobsTest.openBill("沪A12345", "换机油");
        Activity dispatches = Robolectric.buildActivity(DispatchListAct.class).setup().get();
        // The clickable part is the parent of the 派工 title text, so the parent is tapped.
        tap((View) withText(dispatches.getWindow().getDecorView(), R.id.title_action_name, "派工").getParent());
        Activity undispatched = follow(dispatches, ListUndispatchedBillsAct.class);
        ViewGroup rows = ((com.jalvonex.supercarstore.view.PullToRefreshListView) undispatched.findViewById(R.id.bill_list_view)).getRefreshableView();
        until(() -> shown(rows, R.id.text_car_number, "沪A12345") != null);

        View row = rowOf(rows, shown(rows, R.id.text_car_number, "沪A12345"));
        int[] listAt = new int[2];
        int[] rowAt = new int[2];
        undispatched.findViewById(R.id.bill_list_view).getLocationInWindow(listAt);
        row.getLocationInWindow(rowAt);
        // The row's top must be within 20 px of the list's top. For example, a list at y=100 and a
        // row at 112 gives 12 and passes, while a blank gap above the first row would fail.
        assertTrue("the first row starts the list", rowAt[1] - listAt[1] < 20);
        assertNotNull(shown(row, R.id.text_total_money, "\u00A5120.00"));
        tap(row);
        Intent edit = shadowOf(undispatched).getNextStartedActivity();
        assertEquals(EditDispatchAct.class.getName(), edit.getComponent().getClassName());
        // The edit screen gets the whole bill as a serialized "BillResult" extra.
        assertEquals("沪A12345", ((BillResult) edit.getSerializableExtra("BillResult")).carInfo.carNumber);
    }

    @Test
    public void theMessagesTabsAddFriendListShowsAColleagueWhoseRowOpensHisProfile() throws Exception {
        ImChatJobsTest.colleague();
        // Marks the IM feature as bought for the signed-in company, which the messages tab's
        // add-friend button depends on.
        store.server.backend.markFeatureBought(store.user.curCompany.companyId, "NET_EASY_IM");
        Activity index = Robolectric.buildActivity(IndexAct.class, new Intent(RuntimeEnvironment.getApplication(), IndexAct.class)).setup().get();
        // The home screen loads the feature list after it starts. Waits until it is stored before
        // using the tab.
        until(() -> LocalStore.getUserInfo().featureList != null && !LocalStore.getUserInfo().featureList.isEmpty());
        tap(index.findViewById(R.id.message_tab_view));
        until(() -> index.findViewById(R.id.id_top_add_im_friend_btn).isShown());
        tap(index.findViewById(R.id.id_top_add_im_friend_btn));
        Activity accounts = follow(index, AddImFriendAct2.class);
        ViewGroup rows = ((com.jalvonex.supercarstore.view.PullToRefreshListView) accounts.findViewById(R.id.list_view_2)).getRefreshableView();
        until(() -> shown(rows, R.id.client_name_2, "王师傅") != null);

        assertNotNull(shown(rows, R.id.phone_text_view, "13900000009"));
        tap(shown(rows, R.id.client_name_2, "王师傅"));
        Intent profile = shadowOf(accounts).getNextStartedActivity();
        assertEquals(ImUserProfileAct.class.getName(), profile.getComponent().getClassName());
    }

    @Test
    public void theMorePageOpensTheFunctionsOfItsLastGroup() throws Exception {
        Activity index = Robolectric.buildActivity(IndexAct.class, new Intent(RuntimeEnvironment.getApplication(), IndexAct.class)).setup().get();
        View workbench = index.findViewById(R.id.gridView);
        until(() -> shown(workbench, R.id.tv_name, "更多") != null);
        tap(shown(workbench, R.id.tv_name, "更多"));
        Activity more = follow(index, MoreFunctionAct.class);
        RecyclerView groups = more.findViewById(R.id.function_recycler);
        until(() -> groups.getAdapter() != null && groups.getAdapter().getItemCount() > 0);
        // The RecyclerView binds only what is in view, so it is scrolled to the last group before
        // that group is looked for.
        groups.scrollToPosition(groups.getAdapter().getItemCount() - 1);
        until(() -> shown(groups, R.id.tv_group_name, "门店") != null);

        // Each pair holds a function's shown name and the class of the screen its tap must start.
        String[][] functions = {{"考勤打卡", AttendanceAddAct.class.getName()},
                {"门店摄像头", CameraManageAct.class.getName()}, {"账户调整", AccountAdjustmentAct.class.getName()}};
        for (String[] function : functions) {
            View name = shown(groups, R.id.tv_function_name, function[0]);
            assertNotNull(function[0], name);
            View cell = name;
            // Climbs from the name to the cell that is a direct child of the group's grid. The
            // cell's ll_root takes the click.
            while (!(cell.getParent() instanceof GridView)) {
                cell = (View) cell.getParent();
            }
            tap(cell.findViewById(R.id.ll_root));
            // Reading the intent after each tap empties the queue, so the next function's check
            // sees only its own screen.
            assertEquals(function[1], shadowOf(more).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
