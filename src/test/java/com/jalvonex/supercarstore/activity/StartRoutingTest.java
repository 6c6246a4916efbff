/*
 * Robolectric tests of where the app goes at launch and of the login screen's first check. On a
 * first run, InitAct shows a privacy dialog; confirming it closes the dialog at once, sets the
 * stored privacy flag to false and opens GuidePageAct after a three-second main-looper delay. With
 * both the privacy and guide flags cleared in LocalStore beforehand, InitAct opens LoginAct
 * instead. A login tap with an empty phone field shows a toast and starts nothing.
 */
package com.jalvonex.supercarstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.testing.Finger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import permission.LocalStore;

/** The start: InitAct's routing after the privacy agreement, and the login screen's first check. */
@RunWith(RobolectricTestRunner.class)
public class StartRoutingTest {

    /**
     * Gives every InitAct test the same MAIN/LAUNCHER intent that a home-screen launch sends.
     */
    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    @Test
    public void firstRunAcceptsPrivacyThenOpensGuide() {
        // setup() runs create, start and resume, so the privacy dialog is already up when the
        // latest dialog is read.
        InitAct init = Robolectric.buildActivity(InitAct.class, launcher()).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertNotNull("the privacy dialog shows on a first run", privacy);
        Finger.tap(privacy.findViewById(R.id.confirmButton));
        // The guide is started by a delayed post, so the looper has to be advanced three seconds
        // before the started intent can be read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(init).getNextStartedActivity();
        assertEquals(GuidePageAct.class.getName(), next.getComponent().getClassName());
        // The confirmation is stored as false, so a later launch skips the dialog.
        assertEquals(false, LocalStore.getShowPrivacyAgreementDialog());
    }

    @Test
    public void agreeingToPrivacyClosesItsDialogAtOnceAndOpensTheGuideThreeSecondsLater() {
        InitAct init = Robolectric.buildActivity(InitAct.class, launcher()).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        Finger.tap(privacy.findViewById(R.id.confirmButton));
        // idle() runs only the tasks that are already due, so the dialog's dismissal shows while
        // the delayed guide start is still pending.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(privacy.isShowing());
        // peek does not consume the intent, so the get after three seconds still finds the guide
        // start.
        assertNull("the guide waits three seconds", shadowOf(init).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(GuidePageAct.class.getName(), shadowOf(init).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laterRunWithNoUserOpensLogin() {
        // Both flags are cleared before the activity is built, because InitAct reads them while it
        // starts up.
        LocalStore.setShowPrivacyAgreementDialog(false);
        LocalStore.setShowGuidePage(false);
        InitAct init = Robolectric.buildActivity(InitAct.class, launcher()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(init).getNextStartedActivity();
        assertEquals(LoginAct.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void loginRefusesAnEmptyPhoneNumber() {
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        // The phone field is left untouched, so the tap is checked against an empty number.
        Finger.tap(login.findViewById(R.id.login_button));
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }
}
