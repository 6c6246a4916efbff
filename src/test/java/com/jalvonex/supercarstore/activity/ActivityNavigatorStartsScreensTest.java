/*
 * Checks under Robolectric the Intents ActivityNavigator starts from a plain host Activity: the
 * target class, the extras each target reads, the request code when a result is expected, and how
 * log-out treats screens already open.
 */
package com.jalvonex.supercarstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * ActivityNavigator starts each screen with the extras that screen reads, and log-out finishes
 * every screen the app has open before the log-in screen comes.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityNavigatorStartsScreensTest {

    @Test
    public void carDetailGetsTheCarAndTheDeleteFlagItReads() {
        // A bare Activity hosts the call, so any Intent it starts comes only from the navigator.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        ActivityNavigator.toCarDetail(host, "car-7", "粤B12345", true);

        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(CarDetailCheckAct.class.getName(), started.getComponent().getClassName());
        assertEquals("car-7", started.getStringExtra("carId"));
        assertEquals("粤B12345", started.getStringExtra("carNumber"));
        assertTrue(started.getBooleanExtra("isCanDelete", false));
    }

    @Test
    public void memberDetailIsStartedForTheResultItsCallerHandles() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        ActivityNavigator.openMemberDetail(host, "card-3", false);

        // getNextStartedActivityForResult pairs the Intent with its request code, which
        // openMemberDetail sets to 1009.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(MemberDetailAct.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("card-3", started.intent.getStringExtra("cardId"));
        assertEquals(1009, started.requestCode);
    }

    @Test
    public void logoutFinishesTheOpenScreensAndOpensLogin() {
        // The security screen is built first to stand open when log-out runs, so its finishing can
        // be checked.
        AccountSecurityAct open = Robolectric.buildActivity(AccountSecurityAct.class).setup().get();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        ActivityNavigator.logoutAndOpenLogin(host);

        assertTrue(open.isFinishing());
        // The plain host is left running, and it is the one that starts log-in.
        assertFalse(host.isFinishing());
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(LoginAct.class.getName(), started.getComponent().getClassName());
    }
}
