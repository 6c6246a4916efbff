package com.jalvonex.supercarstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.bottom2top.MemberCardSortEditAct;
import com.jalvonex.supercarstore.testing.Finger;
import com.jalvonex.supercarstore.testing.SignedInStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Area G: card sorts (卡种) are added from the card sort list and listed. */
@RunWith(RobolectricTestRunner.class)
public class MemberCardSortJobsTest {
    private SignedInStore store;
    private Activity caller;

    @Before
    public void signIn() throws Exception {
        store = SignedInStore.start();
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stop() {
        store.stop();
    }

    @Test
    public void aNewCardSortIsSavedAndListed() throws Exception {
        ActivityNavigator.openMemberCardSortList(caller);
        MemberCardSortListAct list = Robolectric.buildActivity(MemberCardSortListAct.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        assertTrue(MemberCardJobsTest.clickText(list.getWindow().getDecorView(), "新增卡种"));
        MemberCardSortEditAct edit = Robolectric.buildActivity(MemberCardSortEditAct.class, shadowOf(list).getNextStartedActivity()).setup().get();
        ((EditText) edit.findViewById(R.id.et_card_name)).setText("银卡");
        ((EditText) edit.findViewById(R.id.et_description)).setText("九折");
        Finger.tap(edit.findViewById(R.id.tv_save));
        GoodsCatalogueJobsTest.waitFor(edit::isFinishing);

        assertTrue(edit.isFinishing());
        ListView rows = list.findViewById(android.R.id.list);
        DispatchJobsTest.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1 && rows.getChildCount() == 1);
        assertEquals("银卡", ((TextView) rows.getChildAt(0)).getText().toString());
    }
}
