package com.jalvonex.supercarstore.activity;

import static com.jalvonex.supercarstore.activity.LoginTrialFlowTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.testing.SignedInStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** General screens of the Mine tab for a signed-in store. */
@RunWith(RobolectricTestRunner.class)
public class GeneralJobsTest {
    private SignedInStore store;

    @Before
    public void signIn() throws Exception {
        store = SignedInStore.start();
    }

    @After
    public void stop() {
        store.stop();
    }

    private FeedbackAct feedback() {
        return Robolectric.buildActivity(FeedbackAct.class,
                new Intent(RuntimeEnvironment.getApplication(), FeedbackAct.class)).setup().get();
    }

    @Test
    public void feedbackIsSentAndTheScreenCloses() throws Exception {
        FeedbackAct screen = feedback();
        ((EditText) screen.findViewById(R.id.et_feedback_content)).setText("开单页面希望能显示上次里程");
        ((View) screen.findViewById(R.id.tv_slot_layout).getParent()).performClick();
        waitFor(screen::isFinishing);
        assertTrue("closed once the server took the feedback", screen.isFinishing());
    }

    @Test
    public void blankFeedbackIsRefused() throws Exception {
        FeedbackAct screen = feedback();
        ((EditText) screen.findViewById(R.id.et_feedback_content)).setText("   ");
        ((View) screen.findViewById(R.id.tv_slot_layout).getParent()).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }
}
