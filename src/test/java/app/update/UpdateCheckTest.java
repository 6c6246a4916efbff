package app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.Version;
import com.jalvonex.supercarstore.testing.SignedInStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The update check against the backend, and the update dialog handing the downloaded APK to the installer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    @Test
    public void aCheckAskedForByTheUserSaysTheVersionIsTheLatestWhenTheBackendHasNoNewer() throws Exception {
        // Started before the try, so the finally only ever stops a store that did start.
        SignedInStore store = SignedInStore.start();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // The second argument is true, the case the test name calls a check asked for by the
            // user.
            UpdateChecker.checkUpdate(activity, true);
            // Polls up to 3000 rounds of 20 ms, about a minute. Each idle runs what was posted to
            // the main looper, and the loop ends as soon as any toast text exists.
            for (int i = 0; i < 3000 && ShadowToast.getTextOfLatestToast() == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            String toast = ShadowToast.getTextOfLatestToast();
            // String.valueOf puts the toast text, or "null" when none came, into the failure
            // message.
            assertTrue(String.valueOf(toast), toast != null && toast.startsWith("您的版本已是最新版本V"));
        } finally {
            store.stop();
        }
    }

    @Test
    public void theUpdateButtonHandsTheApkToTheInstallerThroughTheAppsFileProvider() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UpdatePromptDialog dialog = new UpdatePromptDialog(activity);
        Version version = new Version();
        version.versionDesc = "9.9.9";
        dialog.setVersion(version);
        dialog.show();
        dialog.findViewById(R.id.ll_update).performClick();

        // The install intent is the next activity start recorded on the shadow; the version's desc
        // is set before show so the dialog has a version to act on.
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.jalvonex.supercarstore.provider", install.getData().getAuthority());
        assertTrue(install.getData().getPath(), install.getData().getPath().endsWith("/superCarStore.apk"));
        // The read-grant bit lets the installer open the content URI the provider hands out.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
