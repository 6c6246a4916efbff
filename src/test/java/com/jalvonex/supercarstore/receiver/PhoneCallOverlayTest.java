/*
 * Checks that the client panel drawn over the call screen is hidden once the phone returns to
 * idle. Each test runs against a store started before it and stopped after it. A client with the
 * caller's number is first added through ApiClient. The test then grants overlay drawing, creates
 * FloatPhoneViewService and changes the shadowed call state. After each change, deliver() hands
 * every service start that was asked for to the created service. The ShadowWindowManagerImpl view
 * list is where the added panel is found, by growth over a baseline count.
 */
package com.jalvonex.supercarstore.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.FloatPhoneViewService;
import com.jalvonex.supercarstore.model.Client;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.testing.SignedInStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.function.BooleanSupplier;

import app.net.ApiClient;

/** The caller's client panel over the call screen is folded away when the call ends. */
@RunWith(RobolectricTestRunner.class)
public class PhoneCallOverlayTest {
    private SignedInStore store;

    @Before
    public void signIn() throws Exception {
        // Started fresh for each test and stopped in stop(), so no signed-in state carries over to
        // the next test.
        store = SignedInStore.start();
    }

    @After
    public void stop() {
        store.stop();
    }

    @Test
    public void theCallersPanelIsHiddenWhenTheLineGoesIdle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Client client = new Client();
        client.clientName = "钱七";
        client.clientPhone = "13512340000";
        ResponseResult<Client> added = ApiClient.post(app, "/client/addV9_1_0", client, new TypeToken<ResponseResult<Client>>() {
        }.getType());
        // The remaining steps run only once the backend has accepted the client.
        assertTrue(added.success);
        // Makes Settings.canDrawOverlays() report true, so the service is allowed to add overlay
        // windows.
        ShadowSettings.setCanDrawOverlays(true);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The service is only created here. Each start reaches it later through deliver() with the
        // intent that was actually sent.
        ServiceController<FloatPhoneViewService> overlay = Robolectric.buildService(FloatPhoneViewService.class).create();
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // A first state broadcast with the line still idle. The looper is then run so the receiver
        // handles it, and any start it asks for is forwarded.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        deliver(app, overlay);
        // A baseline count, so the panel is found by the growth of the window list rather than by
        // an absolute number.
        int before = windows.getViews().size();

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "13512340000");
        deliver(app, overlay);
        // The panel window may only appear after further looper tasks run, so the test polls for
        // it instead of checking once.
        waitFor(() -> windows.getViews().size() > before);

        // The most recently added window view is the panel for this call.
        View panel = windows.getViews().get(windows.getViews().size() - 1).findViewById(R.id.ll_content);
        assertEquals(View.VISIBLE, panel.getVisibility());

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
        deliver(app, overlay);
        // The same view object is now GONE, so ending the call hides the panel without removing it
        // from the window list.
        assertEquals(View.GONE, panel.getVisibility());
    }

    /** Hands each service start the receiver asked for to the overlay service. */
    private static void deliver(Application app, ServiceController<FloatPhoneViewService> overlay) {
        // Drains every recorded service start in order, until none are left.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            // Any started service other than the overlay fails the test.
            assertEquals(FloatPhoneViewService.class.getName(), started.getComponent().getClassName());
            // Each intent runs onStartCommand() with flags 0 and start id 1. The same id is reused
            // for every delivered intent.
            overlay.withIntent(started).startCommand(0, 1);
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Allows at most 3000 rounds of 20 ms. Unlike the loop in GlideCallsTest, a timeout here
        // fails on the assertion below.
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
