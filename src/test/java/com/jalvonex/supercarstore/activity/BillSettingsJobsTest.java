package com.jalvonex.supercarstore.activity;

import static com.jalvonex.supercarstore.activity.DispatchJobsTest.post;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.testing.SignedInStore;
import com.jalvonex.supercarstore.view.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Area D: the store's bill settings: business sources, pay types, workstations, plate prefix. */
@RunWith(RobolectricTestRunner.class)
public class BillSettingsJobsTest {
    private SignedInStore store;

    @Before
    public void signIn() throws Exception {
        store = SignedInStore.start();
    }

    @After
    public void stop() {
        store.stop();
    }

    /** Opens the title's more-menu and taps the entry with the given title. */
    static void menu(Activity screen, View more, String entry) {
        more.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView entries = popup.getContentView().findViewById(2131297168);
        shadowOf(entries).populateItems();
        for (int i = 0; i < entries.getChildCount(); i++) {
            TextView title = entries.getChildAt(i).findViewById(2131298375);
            if (entry.contentEquals(title.getText())) {
                title.performClick();
                return;
            }
        }
        throw new AssertionError("no menu entry " + entry);
    }

    @Test
    public void addsABusinessSourceThatTheSourceListShows() throws Exception {
        Activity sources = Robolectric.buildActivity(BillListSourceTypeAct.class).setup().get();
        menu(sources, ((android.view.ViewGroup) sources.findViewById(R.id.fl_slot_first)).getChildAt(0), "新增");
        Activity edit = Robolectric.buildActivity(EditSourceTypeAct.class, shadowOf(sources).getNextStartedActivity()).setup().get();
        View save = edit.findViewById(R.id.tv_slot_layout);
        save.performClick();
        assertEquals("请输入来源名称", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.sourcetype_name)).setText("美团");
        save.performClick();
        until(edit::isFinishing);
        final ListView rows = ((PullToRefreshListView) sources.findViewById(R.id.id_stickynavlayout_innerscrollview)).getRefreshableView();
        until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 1);
        shadowOf(rows).populateItems();
        assertEquals("美团", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_title)).getText().toString());
    }
}
